/*
 * Holds a server response: an HTTP status, an operation code where 0 means success, its
 * description and a typed payload. Each field has two accessor names, the IResult ones
 * (getErrcode, getMessage, get_result) and bean-style ones (getResult, getDescription, getData).
 * Both names read and write the same field.
 */
package com.valvifen.android.resource.result;

import cc.zuv.ios.support.provider.ProviderResult;
import cc.zuv.ios.support.provider.impl.IResult;

import com.valvifen.android.resource.MainerConfig;

public class Result<T> implements IResult<T>, MainerConfig, ProviderResult {

	private int _status; // HTTP 状态:2xx、3xx、4xx、5xx

	private int result; // 操作码：错误码（错误过程码；0表示成功）

	private String description; // 操作码描述（中文描述）

	private T data; // 结果集

	/**
	 * Leaves description and data null and the HTTP status 0, so isHttpSuccess is false until
	 * status(int) is called.
	 */
	public Result() {
		super();
		this.result = 0;
	}

	public Result(T _result) {
		super();
		this.result = 0;
		this.description = "执行成功";
		this.data = _result;
	}

	public Result(int _errcode, String _message) {
		super();
		this.result = _errcode;
		this.description = _message;
	}

	@Override
	public int status() // HTTP 状态:2xx、3xx、4xx、5xx
	{
		return this._status;
	}

	@Override
	public void status(int status) {
		this._status = status;
	}

	@Override
	public int getErrcode() {
		return result;
	}

	public void setErrcode(int errcode) {
		this.result = errcode;
	}

	@Override
	public String getMessage() {
		return description;
	}

	public void setMessage(String message) {
		this.description = message;
	}

	@Override
	public T get_result() {
		return data;
	}

	public void set_result(T result) {
		this.data = result;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * Operation code 1006 marks an invalid token; Listener.isTokenInvalid relies on this.
	 */
	public boolean isTokenInvalid() {
		return 1006 == this.result;
	}

	/**
	 * Only exactly 200 counts; 201 or 204 return false.
	 */
	public boolean isHttpSuccess() {
		return 200 == this._status;
	}

	public boolean isSuccess() {
		return this.result == 0;
	}
}
