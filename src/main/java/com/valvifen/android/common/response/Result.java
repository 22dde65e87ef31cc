package com.valvifen.android.common.response;

/**
 * Reply envelope of the legacy stack: {"result":0,"description":"...","data":...}. result 0 is
 * success; each subclass declares its own data.
 */
public class Result {

	/**
	 * An unset int is 0, which is also the success value.
	 */
	private int result;

	private String description;

	public int getResult() {
		return result;
	}

	public String getDescription() {
		return description;
	}

}
