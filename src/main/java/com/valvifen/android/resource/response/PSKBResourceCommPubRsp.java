/*
 * Carries the server's reply after a comment is published, with the status fields inherited from
 * Result and the returned comment data.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.ResourceCommentPubData;

/**
 * Reply of publishing a comment (legacy envelope).
 */
public class PSKBResourceCommPubRsp extends Result {

	private ResourceCommentPubData data;

	public ResourceCommentPubData getData() {
		return data;
	}

}
