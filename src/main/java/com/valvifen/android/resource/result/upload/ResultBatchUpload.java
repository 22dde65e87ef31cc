/*
 * ResultBatch carrying UploadData for a batch upload, with constructors passed through.
 */
package com.valvifen.android.resource.result.upload;

import com.valvifen.android.resource.result.ResultBatch;

public class ResultBatchUpload extends ResultBatch<UploadData> {

	public ResultBatchUpload() {
		super();
	}

	public ResultBatchUpload(int errcode, String message) {
		super(errcode, message);
	}
}
