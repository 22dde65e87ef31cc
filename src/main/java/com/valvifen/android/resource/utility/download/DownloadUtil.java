/*
 * Downloads a URL to a file with one shared OkHttpClient and reports back on the main thread.
 * download enqueues the request. OkHttp runs the callback on its own thread, where the body is
 * streamed to saveDir/fileName in 8 KB chunks. Every listener call is posted through the
 * main-looper handler. A run ends with a success or failure call, preceded by progress calls when
 * the length is known.
 */
package com.valvifen.android.resource.utility.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载 : 进度与结果在主线程回调
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;

    private final OkHttpClient okHttpClient;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazily created singleton that shares one client across downloads.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * @param url      下载地址
     * @param saveDir  保存目录
     * @param fileName 保存文件名
     * @param listener 下载监听
     */
    public void download(final String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    public void run() {
                        listener.onDownloadFailed(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status or a missing body becomes a failure; for example, status 404
                // gives an IOException with the message HTTP 404.
                if (!response.isSuccessful() || response.body() == null) {
                    final IOException e = new IOException("HTTP " + response.code());
                    // Closed here because this early return skips the finally block below.
                    response.close();
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onDownloadFailed(e);
                        }
                    });
                    return;
                }
                File dir = new File(saveDir);
                // Missing directories are created; an existing file with the same name is
                // overwritten by the FileOutputStream.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final File file = new File(dir, fileName);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // contentLength is -1 when the length is unknown, which skips progress
                    // reporting.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int len;
                    // Starts at -1 so the first chunk always reports, even at 0 percent.
                    int last = -1;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Example: a total of 200000 bytes after one 8192-byte chunk gives 4.
                            // Posting only when the whole percent changes keeps main-thread
                            // messages to one per step.
                            final int progress = (int) (sum * 100 / total);
                            if (progress != last) {
                                last = progress;
                                handler.post(new Runnable() {
                                    public void run() {
                                        listener.onDownloading(progress);
                                    }
                                });
                            }
                        }
                    }
                    fos.flush();
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onDownloadSuccess(file);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onDownloadFailed(e);
                        }
                    });
                } finally {
                    if (is != null)
                        is.close();
                    if (fos != null)
                        fos.close();
                    // The response is closed on every path that reaches this block.
                    response.close();
                }
            }
        });
    }

    /**
     * Every method is invoked on the main thread. Progress is a whole percent and is reported only
     * when the server gives a content length.
     */
    public interface OnDownloadListener {
        /** 下载成功 */
        void onDownloadSuccess(File file);

        /** 下载进度(百分比) */
        void onDownloading(int progress);

        /** 下载失败 */
        void onDownloadFailed(Exception e);
    }
}
