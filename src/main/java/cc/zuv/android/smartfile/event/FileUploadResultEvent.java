/*
 * Reports how an upload task ended, holding its id, an int result code and the SmartFile, all set
 * by the constructor and open to setters.
 */
package cc.zuv.android.smartfile.event;

import cc.zuv.android.smartfile.SmartFile;

public class FileUploadResultEvent {
	
	/**
	 * Kept apart from the file's own task id, so the two values may differ.
	 */
	private String taskId;
	private int result;
	private SmartFile file;

	public FileUploadResultEvent(String taskId, int result, SmartFile file) {
		this.taskId = taskId;
		this.result = result;
		this.file = file;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public SmartFile getFile() {
		return file;
	}

	public void setFile(SmartFile file) {
		this.file = file;
	}

}
