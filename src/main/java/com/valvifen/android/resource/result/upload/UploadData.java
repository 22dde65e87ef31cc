/*
 * Upload payload: a file name and extension as public fields.
 */
package com.valvifen.android.resource.result.upload;

public class UploadData {
	public String filename;

	public String fileext;
}
