/*
 * Downloads one image over HTTP into a folder and reports the result to the user. Calling
 * execute(filename, url, folder) runs doInBackground off the UI thread, which creates the folder
 * if needed and streams the response body into the file. onPostExecute then runs on the UI thread:
 * for a saved file it asks the media scanner to index it and shows a toast with its path, and for
 * a null result it shows a failure toast.
 */
package com.valvifen.android.resource.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片下载保存 : 参数依次为文件名、图片地址、保存目录, 完成后通知媒体库
 */
public class ImageDownloadManager extends AsyncTask<String, Void, File> {

	private static final Logger logger = LoggerFactory.getLogger(ImageDownloadManager.class);

	private Context context;

	public ImageDownloadManager(Context context) {
		this.context = context;
	}

	@Override
	protected File doInBackground(String... params) {
		// Fewer than three arguments end in null, so the user sees the failure toast.
		if (params == null || params.length < 3) {
			return null;
		}
		String filename = params[0];
		String imgurl = params[1];
		String folder = params[2];
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, filename);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imgurl).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Any status other than 200 counts as failure, and the file is not opened.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return file;
		} catch (IOException e) {
			logger.error("download " + imgurl + " : " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (file != null) {
			// This broadcast asks the media scanner to index the new file so gallery apps can see
			// it.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			Toast.makeText(context, "图片已保存到" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
