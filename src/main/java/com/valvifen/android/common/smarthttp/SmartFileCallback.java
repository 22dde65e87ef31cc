/*
 * Receives the total length and progress counts of a file transfer, then the resulting File or an
 * error message.
 */
package com.valvifen.android.common.smarthttp;

import java.io.File;

public interface SmartFileCallback 
{
	public void onProgress(long loaded);
	public void onLength(long total);
	public void onSuccess(File file);
	public void onFailure(String error);
}
