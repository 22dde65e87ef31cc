package cc.zuv.android.smartfile.event;

import cc.zuv.android.smartfile.SmartFile;

/**
 * Outcome of one batch upload; result 1 means success, other codes are defined by the sender.
 */
public class FileUploadResultBatchEvent {

	private String batchId;
	private int result;
	private SmartFile[] files;

	public FileUploadResultBatchEvent(String batchId, int result, SmartFile[] files) {
		this.batchId = batchId;
		this.result = result;
		// The array is stored as given, not copied, so sender and receivers share it.
		this.files = files;
	}

	public String getBatchId() {
		return batchId;
	}

	/**
	 * 1 means success; any other value is a code set by the sender.
	 */
	public int getResult() {
		return result;
	}

	public SmartFile[] getFiles() {
		return files;
	}

}
