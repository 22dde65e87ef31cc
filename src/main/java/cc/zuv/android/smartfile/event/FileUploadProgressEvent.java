/*
 * Pairs a SmartFile with an upload progress count as a plain mutable bean; the file starts null
 * and the progress zero.
 */
package cc.zuv.android.smartfile.event;

import cc.zuv.android.smartfile.SmartFile;

public class FileUploadProgressEvent {
	
	private SmartFile file;
	private long progress;

	public SmartFile getFile() {
		return file;
	}

	public void setFile(SmartFile file) {
		this.file = file;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

}
