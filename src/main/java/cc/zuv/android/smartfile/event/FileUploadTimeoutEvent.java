package cc.zuv.android.smartfile.event;

import cc.zuv.android.smartfile.SmartFile;

/**
 * A batch upload that did not finish in time.
 */
public class FileUploadTimeoutEvent {

	private String batchId;
	private SmartFile[] files;

	public FileUploadTimeoutEvent(String batchId, SmartFile[] files) {
		this.batchId = batchId;
		// The array is kept as given, not copied, together with the batch id.
		this.files = files;
	}

	public String getBatchId() {
		return batchId;
	}

}
