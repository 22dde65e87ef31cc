package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Transient;
import java.util.List;

/**
 * A resource downloaded for reading offline; localPath is relative to the resource cache folder.
 * pics are the preview images found in that folder and are not stored.
 */
@Table(name = "tbl_resourcecache")
public class ResourceCache {

	/**
	 * id 0 means no saved row has been chosen yet.
	 */
	@Id
	private int id;

	private int resId;

	private long userId;

	private long updateTime;

	private String title;

	private String topLevel;

	/**
	 * Not stored. After a load it stays null until setPics fills it.
	 */
	@Transient
	private List<String> pics;

	/**
	 * A relative path; join it with the resource cache folder before opening the file.
	 */
	private String localPath;

	/**
	 * Empty form, for rows read back. pics then stay null.
	 */
	public ResourceCache() {
	}

	/**
	 * id stays 0 here. Use the next form to replace a saved row.
	 */
	public ResourceCache(int resId, long userId, long updateTime, String title, String topLevel, List<String> pics, String localPath) {
		this.resId = resId;
		this.userId = userId;
		this.updateTime = updateTime;
		this.title = title;
		this.topLevel = topLevel;
		this.pics = pics;
		this.localPath = localPath;
	}

	/**
	 * Replaces the row with this id when saved again.
	 */
	public ResourceCache(int id, int resId, long userId, long updateTime, String title, String topLevel, List<String> pics, String localPath) {
		// Fields are set first, then the id, so a save targets the existing row.
		this(resId, userId, updateTime, title, topLevel, pics, localPath);
		this.id = id;
	}

	public int getResId() {
		return resId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getTitle() {
		return title;
	}

	public String getTopLevel() {
		return topLevel;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getId() {
		return id;
	}

}
