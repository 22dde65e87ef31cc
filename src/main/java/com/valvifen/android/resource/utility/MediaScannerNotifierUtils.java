/*
 * Asks the Android media scanner to index one file path: the constructor opens a connection, the
 * connected callback submits the stored path as a JPEG scan, and the scan-completed callback
 * disconnects, so each instance serves a single scan.
 */
package com.valvifen.android.resource.utility;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import cc.zuv.lang.StringUtils;

/**
 * 扫描网络图片到本地
 */
public class MediaScannerNotifierUtils implements MediaScannerConnection.MediaScannerConnectionClient {

	private String _imageurl_;
	private MediaScannerConnection _connection_;

	public MediaScannerNotifierUtils(Context ctx, String url) {
		_connection_ = new MediaScannerConnection(ctx, this);
		_connection_.connect();
		_imageurl_ = url;
	}

	@Override
	public void onMediaScannerConnected() {
		if (StringUtils.NotEmpty(_imageurl_)) {
			_connection_.scanFile(_imageurl_, "image/jpeg");
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		_connection_.disconnect();
	}
}
