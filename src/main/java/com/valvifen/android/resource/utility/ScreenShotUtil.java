/*
 * Renders the whole content of a ScrollView into a bitmap, and writes a bitmap to disk as JPEG
 * before asking the media scanner to index it.
 */
package com.valvifen.android.resource.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 长截图 : 整个滚动视图绘制为图片并保存
 */
public class ScreenShotUtil {

    /** 滚动视图全部内容的图片, 无内容时为null */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        // The content height is the sum of the children's heights, which can exceed the scroll
        // view's visible height.
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // Width or height is zero before layout, so null is returned instead of creating an empty
        // bitmap.
        if (scrollView.getWidth() <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha channel, so the canvas is filled white first to give transparent
        // areas a white background.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /** 保存为JPEG并通知媒体库 */
    public static void saveCroppedImage(Context context, Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing parent directories are created so the stream can open the file.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            // On a write failure the method returns without sending the media scan broadcast.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
