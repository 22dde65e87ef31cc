/*
 * Straightens photos using their EXIF orientation. readPictureDegree maps the orientation tag to
 * 0, 90, 180 or 270 degrees. amendRotatePhoto decodes the photo, rotates it by that angle and
 * writes the result as a JPEG to a new path.
 */
package com.valvifen.android.resource.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片旋转角度读取与扶正
 */
public class PhotoBitmapUtils {

    /** 照片EXIF中的旋转角度 */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal orientation, and flipped or transposed values also end
            // at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read is treated as not rotated.
            return 0;
        }
    }

    /** 扶正照片另存为新文件, 返回新文件路径, 失败时为null */
    public static String amendRotatePhoto(String originalPath, String newPath) {
        int degree = readPictureDegree(originalPath);
        // Decodes the photo at full size; a file that is not a decodable image returns null before
        // any output file is written.
        Bitmap bitmap = BitmapFactory.decodeFile(originalPath);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A 90 or 270 degree turn swaps width and height, so 4000x3000 becomes 3000x4000;
        // filtering smooths the rotated pixels.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(newPath));
            // Quality 90 out of 100; the output is JPEG whatever the source format was.
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return newPath;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
