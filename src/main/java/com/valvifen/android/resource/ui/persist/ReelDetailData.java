/*
 * Groups the data of one reel. It holds a title and brief, string lists of cats, grades and tags,
 * richer CataItem and TagItem lists, ordered FileItem steps, and a base catalog Item. TagItem can
 * pass through an Android Parcel by writing tagname and then a 0/1 int, and reading them back in
 * that same order. TagItem and FileItem define value equality, so list and set lookups match equal
 * content rather than the same instance.
 */
package com.valvifen.android.resource.ui.persist;

import android.os.Parcel;
import android.os.Parcelable;

import cc.zuv.lang.StringUtils;

import java.util.List;

public class ReelDetailData {

	public String title;
	public String brief;

	public List<String> cats;
	public List<String> grades;
	public List<String> tags;

	public List<CataItem> catlist;
	public List<TagItem> taglist;
	public List<FileItem> steps;
	/**
	 * Reuses PskbCatalogData.Item, so two base categories compare equal whenever their catid
	 * matches.
	 */
	public PskbCatalogData.Item basecat;

	public long realpostid;
	/**
	 * An int here, while CataItem.catid is a long.
	 */
	public int catid;

	public boolean isorig;

	/**
	 * No equals or hashCode, so list lookups such as contains or remove match only the same
	 * instance.
	 */
	public static class CataItem {
		public long catid;
		public String name;
		public boolean hasgrade;
		public boolean isselected;
	}

	public static class TagItem implements Parcelable{
		private String tagname;
		private boolean userdefined;

		public TagItem() {}
		public TagItem(String tagname,boolean userdefined){
			this.tagname = tagname;
			this.userdefined = userdefined;
		}
		/**
		 * Reads in the order writeToParcel writes: the string first, then the int. Any int other
		 * than 1 becomes false.
		 */
		public TagItem(Parcel source){
			this.tagname = source.readString();
			this.userdefined = (source.readInt()==1)?true:false;
		}

		public String getTagname() {
			return tagname;
		}

		public void setTagname(String tagname) {
			this.tagname = tagname;
		}

		public boolean isUserdefined() {
			return userdefined;
		}

		public void setUserdefined(boolean userdefined) {
			this.userdefined = userdefined;
		}

		@Override
		public int describeContents() {
			// Zero means the parcel holds no special objects such as file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This order must match the Parcel constructor. Swapping these two writes would
			// misread every TagItem that is unparcelled.
			dest.writeString(this.tagname);
			dest.writeInt((this.userdefined)?1:0);
		}

		/**
		 * Android looks up a public static field named CREATOR to rebuild Parcelable objects, so
		 * renaming it breaks unparcelling.
		 */
		public static final Parcelable.Creator<TagItem> CREATOR = new Parcelable.Creator<TagItem>() {

			@Override
			public TagItem createFromParcel(Parcel source) {
				return new TagItem(source);
			}

			@Override
			public TagItem[] newArray(int size) {
				return new TagItem[size];
			}
		};
		/**
		 * Compares tagname only, so a user-defined tag and a built-in tag with the same name are
		 * equal. A null tagname throws NullPointerException here and in hashCode.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			TagItem tagItem = (TagItem) o;

			return tagname.equals(tagItem.tagname);

		}

		@Override
		public int hashCode() {
			return tagname.hashCode();
		}
	}
	public static class FileItem {
		public String picfilename;
		public String content;
		public String videofilename;
		public String videopicfilename;//视频封面图
		public boolean iscover;
		public int type;

		/**
		 * Each of the three file names is kept only when StringUtils.NotEmpty accepts it, and
		 * otherwise "" is stored. content is kept exactly as given.
		 */
		public FileItem(String picfilename, String content, boolean iscover,String videopicfilename,String videofilename,int type) {
			this.picfilename = StringUtils.NotEmpty(picfilename)?picfilename:"";
			this.content = content;
			this.iscover = iscover;
			this.videopicfilename = StringUtils.NotEmpty(videopicfilename)?videopicfilename:"";
			this.videofilename = StringUtils.NotEmpty(videofilename)?videofilename:"";
			this.type = type;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			FileItem fileItem = (FileItem) o;

			// Compares type, all three file names, iscover and content. content is not normalised
			// by the constructor, so an item with null content throws NullPointerException here.
			return type == fileItem.type && picfilename.equals(fileItem.picfilename) && videofilename.equals(fileItem.videofilename) &&
					videopicfilename.equals(fileItem.videopicfilename) &&
					iscover == fileItem.iscover && content.equals(fileItem.content);
		}

		@Override
		public int hashCode() {
			// A null content is hashed as the text "null".
			StringBuffer buffer = new StringBuffer(String.valueOf(this.content));
			// With content "a", picfilename "p.jpg" and both video names "", this builds
			// "a_p.jpg__" and hashes it. type and iscover are left out, which stays consistent
			// with equals, because equal items still agree on these four parts.
			buffer.append("_").append(picfilename).append("_").append(videopicfilename).append("_").append(videofilename);
			return buffer.toString().hashCode();
		}

		@Override
		public String toString() {
			return "FileItem{" +
					"picfilename='" + picfilename + '\'' +
					", content='" + content + '\'' +
					", iscover=" + iscover +
					", videopicfilename='" + videopicfilename + '\'' +
					", videofilename='" + videofilename + '\'' +
					", type=" + type +
					'}';
		}
	}

	/**
	 * Stores its arguments as given, with no "" substitution and no equals or hashCode, unlike
	 * FileItem.
	 */
	public static class FileStepItem {
		public String picfilename;
		public String content;
		public String videofilename;

		public boolean iscover;

		public FileStepItem(String picfilename, String content, boolean iscover,String videofilename) {
			this.picfilename = picfilename;
			this.content = content;
			this.iscover = iscover;
			this.videofilename = videofilename;
		}
	}

}
