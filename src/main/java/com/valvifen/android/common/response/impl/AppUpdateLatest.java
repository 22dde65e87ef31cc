package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.persist.Version;

/**
 * Reply of the latest app version (legacy envelope).
 */
public class AppUpdateLatest extends Result {

	/**
	 * The field name data must match the envelope key. It holds the latest version.
	 */
	private Version data;

	public Version getData() {
		return data;
	}

}
