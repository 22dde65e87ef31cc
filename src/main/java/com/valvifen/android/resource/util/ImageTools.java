/*
 * Decodes an image file from a directory into a Bitmap, either at full size or downsampled by a
 * power of two toward a target size. Both methods return null when the file does not exist.
 */
package com.valvifen.android.resource.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片工具
 */
public class ImageTools {

	/** 读取存储卡上的图片, 不存在时为null */
	public static Bitmap getImgFromSDCard(String dir, String name) {
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/** 按目标宽高采样读取存储卡上的图片 */
	public static Bitmap getImgFromSDCard(String dir, String name, int width, int height) {
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		// The sample doubles while halving once more still leaves both sides at or above the
		// target. For a 4000x3000 image and a 1000x700 target it becomes 2, then 4, and stops
		// before 8 because 500 < 1000, so the image decodes at about 1000x750. A width or height
		// of 0 or less keeps sample 1.
		while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
