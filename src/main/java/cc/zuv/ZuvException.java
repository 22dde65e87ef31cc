/*
 * Unchecked exception that carries an integer status code alongside its message and optional
 * cause; the constructors without a status argument leave it at ERRCODE_FAILURE.
 */
package cc.zuv;

/**
 * 框架异常: 带状态码, 不强制捕获
 */
public class ZuvException extends RuntimeException implements IERRCode {
	private static final long serialVersionUID = 2403318146530524165L;

	private int status = ERRCODE_FAILURE;

	public ZuvException(String message) {
		super(message);
	}

	public ZuvException(String message, int status) {
		super(message);
		this.status = status;
	}

	public ZuvException(String message, Throwable cause) {
		super(message, cause);
	}

	public ZuvException(String message, int status, Throwable cause) {
		super(message, cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * 本异常自身的消息(不含原因)
	 */
	public String getCurrentMessage() {
		// Calls Throwable.getMessage directly, so an override of getMessage in a subclass is
		// bypassed here.
		return super.getMessage();
	}
}
