/*
 * Keeps one app-wide progress dialog in a static field. showProgress first dismisses any dialog
 * still held, then shows a new cancelable one. cancelProgress dismisses the dialog and clears the
 * field.
 */
package com.valvifen.android.resource.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 共用的进度对话框
 */
public class UIProgressUtil {

	private static ProgressDialog progressDialog;

	public static void showProgress(Context context) {
		cancelProgress();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public static void cancelProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
}
