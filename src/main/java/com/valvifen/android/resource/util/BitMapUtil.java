/*
 * Writes a bitmap to a file path as a JPEG at quality 100, reporting errors only by printing their
 * stack traces.
 */
package com.valvifen.android.resource.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

public class BitMapUtil {

	public static void imageCompress(String path, Bitmap bitmap) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			// The file is opened before the null check, so a null bitmap still leaves an empty
			// file at path.
			fos = new FileOutputStream(path);
			bos = new BufferedOutputStream(fos);
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					// Flushing before closing pushes the buffered bytes to the file; failures here
					// are printed, not thrown.
					bos.flush();
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
