/*
 * Describes one file transfer task, upload or download, as a Serializable bean that the event
 * classes carry. Every constructor records the server URL and local path and derives the extension
 * from the path, and the Class-based ones build a task id from the class name, a yyyyMMddHHmmss
 * timestamp and four random digits. The download constructors also take a server file id and set
 * down to true, while the upload ones leave it false. All other fields start at their defaults and
 * change only through setters and the retry counters.
 */
package cc.zuv.android.smartfile;

import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DateUtils;
import cc.zuv.utility.RandomUtils;

import java.io.Serializable;

public class SmartFile implements Serializable {

	/**
	 * Four kind names as public constants; fileType itself is a plain String changed only through
	 * setFileType.
	 */
	public static final String FILE_IMAGE = "image";
	public static final String FILE_AUDIO = "audio";
	public static final String FILE_VIDEO = "video";
	public static final String FILE_OTHER = "other";

	/**
	 * Either passed in or generated by the Class-based constructors.
	 */
	private String taskId;
	private boolean down; // 是上传还是下载的文件
	private boolean done; // 完成结果
	/**
	 * Stays false unless setNeedCompress is called.
	 */
	private boolean needCompress;
	private int retry; // 重试次数
	/**
	 * Null until setMarks; the array is stored and returned without copying, so callers share it.
	 */
	private byte[] marks; // 记录分块序号

	private String filePath;
	private String fileType;
	/**
	 * Derived from filePath by StringUtils.getFileExt with true, and not updated if setFilePath
	 * later changes the path.
	 */
	private String fileExt;

	private String serverFileUrl;
	/**
	 * Set only by the download constructors or setServerFileId.
	 */
	private String serverFileId;

	private Object reserved1; // 保留字段（用于扩展使用）
	private Object reserved2; // 保留字段（用于扩展使用）
	private Object reserved3; // 保留字段（用于扩展使用）
	private Object reserved4; // 保留字段（用于扩展使用）

	public SmartFile(String taskId, String serverFileUrl, String filePath) {
		this.taskId = taskId;
		this.down = false;
		this.done = false;
		this.serverFileUrl = serverFileUrl;
		this.filePath = filePath;
		this.fileExt = StringUtils.getFileExt(filePath, true);
	}

	public SmartFile(Class<?> cls, String serverFileUrl, String filePath) {
		// The id is the class name, a dash, 14 timestamp digits and 4 random digits, so two calls
		// in the same second differ only by the random digits.
		this.taskId = cls.getName() + "-" + DateUtils.curdate("yyyyMMddHHmmss") + RandomUtils.randomNumeric(4);
		this.down = false;
		this.done = false;
		this.serverFileUrl = serverFileUrl;
		this.filePath = filePath;
		this.fileExt = StringUtils.getFileExt(filePath, true);
	}

	/**
	 * Four String arguments select this download form, while three select the upload form.
	 */
	public SmartFile(String taskId, String serverFileId, String serverFileUrl, String filePath) {
		this.taskId = taskId;
		this.down = true;
		this.done = false;
		this.serverFileId  = serverFileId;
		this.serverFileUrl = serverFileUrl;
		this.filePath = filePath;
		this.fileExt = StringUtils.getFileExt(filePath, true);
	}

	/**
	 * Download twin of the Class-based upload constructor, generating the id the same way.
	 */
	public SmartFile(Class<?> cls, String serverFileId, String serverFileUrl, String filePath) {
		this.taskId = cls.getName() + "-" + DateUtils.curdate("yyyyMMddHHmmss") + RandomUtils.randomNumeric(4);
		this.down = true;
		this.done = false;
		this.serverFileId  = serverFileId;
		this.serverFileUrl = serverFileUrl;
		this.filePath = filePath;
		this.fileExt = StringUtils.getFileExt(filePath, true);
	}

	public void incRetry() {
		// No upper bound; the count moves only by one here, in decRetry, or through setRetry.
		this.retry++;
	}

	public void decRetry() {
		// Nothing checks the count, so it can go below zero.
		this.retry--;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public boolean isNeedCompress() {
		return needCompress;
	}

	public void setNeedCompress(boolean needCompress) {
		this.needCompress = needCompress;
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	public byte[] getMarks() {
		return marks;
	}

	public void setMarks(byte[] marks) {
		this.marks = marks;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getServerFileUrl() {
		return serverFileUrl;
	}

	public void setServerFileUrl(String serverFileUrl) {
		this.serverFileUrl = serverFileUrl;
	}

	public String getServerFileId() {
		return serverFileId;
	}

	public void setServerFileId(String serverFileId) {
		this.serverFileId = serverFileId;
	}

	public Object getReserved1() {
		return reserved1;
	}

	public void setReserved1(Object reserved1) {
		this.reserved1 = reserved1;
	}

	public Object getReserved2() {
		return reserved2;
	}

	public void setReserved2(Object reserved2) {
		this.reserved2 = reserved2;
	}

	public Object getReserved3() {
		return reserved3;
	}

	public void setReserved3(Object reserved3) {
		this.reserved3 = reserved3;
	}

	public Object getReserved4() {
		return reserved4;
	}

	public void setReserved4(Object reserved4) {
		this.reserved4 = reserved4;
	}

}
