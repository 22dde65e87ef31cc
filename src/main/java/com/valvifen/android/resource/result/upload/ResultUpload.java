/*
 * Result carrying UploadData for a single upload, with pass-through constructors.
 */
package com.valvifen.android.resource.result.upload;

import com.valvifen.android.resource.result.Result;

public class ResultUpload extends Result<UploadData> {

	public ResultUpload() {
		super();
	}

	public ResultUpload(int errcode, String message) {
		super(errcode, message);
	}
}
