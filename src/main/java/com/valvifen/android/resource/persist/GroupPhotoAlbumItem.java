/*
 * Plain, non-serializable holder for one album entry: a date string, a photo count kept as a
 * string, a list of GroupFavoriteItemPhoto, and greatCount and commentCount ints. Values arrive
 * either all at once through the five-argument constructor or one at a time through setters.
 */
package com.valvifen.android.resource.persist;

import java.util.List;

/**
 * 小组相册项目bean
 */
public class GroupPhotoAlbumItem {
	private String groupPhotoAlbumDate;
	/**
	 * Held as a String rather than a number, so callers must parse it before any arithmetic; it is
	 * null when never set.
	 */
	private String photoGroupCount;
	/**
	 * The constructor and setter store the list reference as given, so later changes to the
	 * caller's list show up here.
	 */
	private List<GroupFavoriteItemPhoto> photoAlbumImagesList ;
	private int greatCount;
	private int commentCount;

	public GroupPhotoAlbumItem() {
		super();
	}

	public GroupPhotoAlbumItem(String groupPhotoAlbumDate,
			String photoGroupCount,
			List<GroupFavoriteItemPhoto> photoAlbumImagesList, int greatCount,
			int commentCount) {
		super();
		this.groupPhotoAlbumDate = groupPhotoAlbumDate;
		this.photoGroupCount = photoGroupCount;
		this.photoAlbumImagesList = photoAlbumImagesList;
		this.greatCount = greatCount;
		this.commentCount = commentCount;
	}

	public String getGroupPhotoAlbumDate() {
		return groupPhotoAlbumDate;
	}

	public void setGroupPhotoAlbumDate(String groupPhotoAlbumDate) {
		this.groupPhotoAlbumDate = groupPhotoAlbumDate;
	}

	public String getPhotoGroupCount() {
		return photoGroupCount;
	}

	public void setPhotoGroupCount(String photoGroupCount) {
		this.photoGroupCount = photoGroupCount;
	}

	public List<GroupFavoriteItemPhoto> getPhotoAlbumImagesList() {
		return photoAlbumImagesList;
	}

	public void setPhotoAlbumImagesList(
			List<GroupFavoriteItemPhoto> photoAlbumImagesList) {
		this.photoAlbumImagesList = photoAlbumImagesList;
	}

	public int getGreatCount() {
		return greatCount;
	}

	public void setGreatCount(int greatCount) {
		this.greatCount = greatCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * The output label reads GroupPhotoAlbum, and each list element is printed through the list's
	 * own toString.
	 */
	@Override
	public String toString() {
		return "GroupPhotoAlbum [groupPhotoAlbumDate=" + groupPhotoAlbumDate
				+ ", photoGroupCount=" + photoGroupCount
				+ ", photoAlbumImagesList=" + photoAlbumImagesList
				+ ", greatCount=" + greatCount + ", commentCount="
				+ commentCount + "]";
	}
	
}
