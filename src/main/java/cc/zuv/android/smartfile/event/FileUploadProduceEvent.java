/*
 * Carries one or more SmartFile items to be uploaded, with optional grouping into a batch. Without
 * an id, needBatch stays false and batchId null; the other two constructors set needBatch true,
 * taking a given id or building one from a class name, an asterisk, a yyyyMMddHHmmss timestamp and
 * four random digits.
 */
package cc.zuv.android.smartfile.event;

import cc.zuv.android.smartfile.SmartFile;
import cc.zuv.utility.DateUtils;
import cc.zuv.utility.RandomUtils;

public class FileUploadProduceEvent {

	private String batchId;
	private boolean needBatch;
	private SmartFile[] files;

	public FileUploadProduceEvent(SmartFile... file) {
		this.needBatch = false;
		// The varargs array is kept by reference, so changes to a passed array show here.
		this.files = file;
	}

	public FileUploadProduceEvent(String batchId, SmartFile... file) {
		this.batchId = batchId;
		this.needBatch = true;
		this.files = file;
	}

	public FileUploadProduceEvent(Class<?> cls, SmartFile... file) {
		this.batchId = cls.getName() + "*" + DateUtils.curdate("yyyyMMddHHmmss") + RandomUtils.randomNumeric(4);
		this.needBatch = true;
		this.files = file;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public boolean isNeedBatch() {
		return needBatch;
	}

	public void setNeedBatch(boolean needBatch) {
		this.needBatch = needBatch;
	}

	public SmartFile[] getFiles() {
		return files;
	}

	public void setFiles(SmartFile[] files) {
		this.files = files;
	}

}
