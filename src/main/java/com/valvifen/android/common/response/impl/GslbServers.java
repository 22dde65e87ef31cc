package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.GslbServersData;

/**
 * Reply of the dispatch server (legacy envelope): the server list, read by type through the
 * helpers of GslbServersData.
 */
public class GslbServers extends Result {

	/**
	 * The field is named data to match the envelope. Read servers by type through its helpers.
	 */
	private GslbServersData data;

	public GslbServersData getData() {
		return data;
	}

}
