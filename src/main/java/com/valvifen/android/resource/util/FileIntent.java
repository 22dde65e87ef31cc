/*
 * Builds a view intent that hands an APK file to the system installer, with a plain file URI and
 * the package-archive MIME type; the caller starts it.
 */
package com.valvifen.android.resource.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 文件打开意图
 */
public class FileIntent {

	/** 安装APK */
	public static Intent getInstallIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}
}
