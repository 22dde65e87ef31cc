/*
 * Carries one provider call's outcome: an error code and message, an optional typed payload, and a
 * status that is set separately through status(int). isSuccess tests the code against 1, and
 * isHttpSuccess tests the status against 200; neither result implies the other.
 */
package cc.zuv.ios.support.provider.impl;

import cc.zuv.IERRCode;
import cc.zuv.ios.support.provider.ProviderResult;

public class Result<T> implements IResult<T>, IERRCode, ProviderResult {

	private int status;
	/**
	 * 错误代码
	 */
	private int errcode;

	private String message;

	private T _result;

	public Result() {
		this.errcode = 1;
		this.message = "操作成功.";
	}

	public Result(T _result) {
		this.errcode = 1;
		this.message = "操作成功.";
		this._result = _result;
	}

	public Result(int _errcode, String _message) {
		this.errcode = _errcode;
		this.message = _message;
	}

	/**
	 * A non-null result replaces the given code and message with code 1 and the success message.
	 * Only a null result keeps them, so (null, 5, msg) gives errcode 5.
	 */
	public Result(T _result, int _errcode, String _message) {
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
	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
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
