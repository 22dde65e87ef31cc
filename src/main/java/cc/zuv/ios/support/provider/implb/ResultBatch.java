/*
 * Batch-operation result that mirrors Result's handling of code, message, payload and status, and
 * adds a File slot kept apart from the typed payload. The no-argument and payload constructors set
 * code 1, meaning success. Status starts at 0, so isHttpSuccess stays false until status(int) is
 * called.
 */
package cc.zuv.ios.support.provider.implb;

import cc.zuv.IERRCode;

import java.io.File;

/**
 * 批量操作接口的返回抽象
 */
public class ResultBatch<T> implements IResultBatch, IERRCode {
	
	
	/**
	 * 批量操作结果文件
	 */
	private File _file;
	private int status;
	/**
	 * 错误代码
	 */
	private int errcode;

	private String message;

	private T _result;

	public ResultBatch() {
		this.errcode = 1;
		this.message = "操作成功.";
	}

	public ResultBatch(T _result) {
		this.errcode = 1;
		this.message = "操作成功.";
		this._result = _result;
	}

	public ResultBatch(int _errcode, String _message) {
		this.errcode = _errcode;
		this.message = _message;
	}

	/**
	 * A non-null payload forces code 1 and the success message and discards the ones passed in.
	 */
	public ResultBatch(T _result, int _errcode, String _message) {
		if (_result == null) {
			this.errcode = _errcode;
			this.message = _message;
		} else {
			this.errcode = 1;
			this.message = "操作成功.";
		}
		this._result = _result;
	}
	
	@Override
	public int status() {
		return status;
	}
	@Override
	public void status(int status) {
		this.status = status;
	}

	@Override
	public File file() {
		return _file;
	}

	@Override
	public void file(File f) {
		this._file = f;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T get_result() {
		return _result;
	}

	public void set_result(T _result) {
		this._result = _result;
	}

	public boolean isHttpSuccess() {
		return 200 == status;
	}

	public boolean isSuccess() {
		return 1 == errcode;
	}


}
