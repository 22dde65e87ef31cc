/*
 * Database row of a file upload belonging to a holder: path, name, an int file type and a creation
 * time, all set through setters. compareTo orders rows by createDate, so sorting a list of them
 * puts the oldest first.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * A file waiting to be uploaded (or uploaded), keyed by its local path. Sorted by creation time.
 */
@Table(name = "tbl_cacheupload")
public class CacheUpload implements Comparable<CacheUpload> {

	@Id
	private int id;

	private long holderId;

	private String filePath;

	private String fileName;

	private int fileType;

	private long createDate;

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	@Override
	public int compareTo(CacheUpload another) {
		// Compares the two longs directly rather than casting their difference to int, which could
		// overflow and flip the sign. For example, 100 against 200 gives -1, and equal times give
		// 0.
		return createDate < another.createDate ? -1 : (createDate == another.createDate ? 0 : 1);
	}

}
