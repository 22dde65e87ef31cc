/*
 * Asks the Android media scanner to index one image file: the constructor opens a scanner
 * connection, the connected callback scans the stored path, and the completion callback
 * disconnects.
 */
package com.valvifen.android.resource.utility;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 媒体扫描器通知
 */
public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection _connection_ = null;// 媒体扫描器连接对象
    /**
     * File path handed to scanFile once the connection is up.
     */
    private String _imageurl_ = null;

    public MediaScannerNotifier(Context context, String imageurl) {
        _connection_ = new MediaScannerConnection(context, this);
        _connection_.connect(); // 请求连接到MediaScanner服务
        _imageurl_ = imageurl;
    }

    @Override
    public void onMediaScannerConnected() {
        // 连接MediaScanner成功后扫描指定路径的文件
        _connection_.scanFile(_imageurl_, "image/jpg");
    }

    /**
     * Each instance scans only one file, so the connection is closed here.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        // 媒体扫描器扫描完成后的回掉
        _connection_.disconnect();
    }

}
