/*
 * Same response shape as Result, with an HTTP status, an operation code (0 for success), a
 * description and a typed payload. It adds the File that a multi-file upload response belongs to.
 * Unlike Result it has only bean-style accessors, next to the IResultBatch status and file
 * methods.
 */
package com.valvifen.android.resource.result;

import cc.zuv.ios.support.provider.implb.IResultBatch;

import com.valvifen.android.resource.MainerConfig;

import java.io.File;

public class ResultBatch<T> implements IResultBatch, MainerConfig {

	private int _status; // HTTP 状态:2xx、3xx、4xx、5xx

	private File _file; // 多文件上传：对应实体文件

	private int result; // 操作码：错误码（错误过程码；0表示成功）

	private String description; // 操作码描述（中文描述）

	private T data; // 结果集

	/**
	 * Status stays 0 and file, description and data stay null until set.
	 */
	public ResultBatch() {
		super();
		this.result = 0;
	}

	public ResultBatch(T _result) {
		super();
		this.result = 0;
		this.description = "执行成功";
		this.data = _result;
	}

	public ResultBatch(int _errcode, String _message) {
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
	public File file() {
		return this._file;
	}

	@Override
	public void file(File file) {
		this._file = file;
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
	 * As in Result, code 1006 means token invalid, 0 means success, and only HTTP 200 counts as
	 * HTTP success.
	 */
	public boolean isTokenInvalid() {
		return 1006 == this.result;
	}

	public boolean isHttpSuccess() {
		return 200 == this._status;
	}

	public boolean isSuccess() {
		return this.result == 0;
	}
}
