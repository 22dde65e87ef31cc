/*
 * Image compression helpers that hand decoding, scaling and size-bounded compression to the shared
 * ImageUtils helper of the common UI library, and add a JPEG save step. compressQuality decodes
 * the source through getBitmap and writes it at the given quality. compressMaxsize forwards to the
 * size-bounded compress and turns its boolean result into the path or null.
 */
package cc.zuv.android.utility;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片压缩, 缩放解码与按大小压缩沿用 common.ui.utility.ImageUtils
 */
public class ImageUtils {
	private static final Logger logger = LoggerFactory.getLogger(ImageUtils.class);

	/**
	 * 按质量逐级压缩到 maxbytes 以内并保存, 返回保存路径, 失败为 null
	 */
	public static String compressMaxsize(Bitmap bitmap, String dstfile, int maxbytes) {
		boolean done = com.valvifen.android.common.ui.utility.ImageUtils.compress(bitmap, dstfile, 0, 0, maxbytes);
		return done ? dstfile : null;
	}

	/**
	 * 长边缩到约 maxsize 后以 quality 存为 JPEG
	 */
	public static boolean compressQuality(String srcfile, String dstfile, int maxsize, int quality) {
		Bitmap bitmap = getBitmap(srcfile, maxsize);
		// A failed decode returns false before any output file is opened.
		if (bitmap == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dstfile);
			// Returns the encoder's own result, so a false from compress is reported without an
			// exception.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (IOException e) {
			logger.error("读写错误", e);
			return false;
		} finally {
			// The stream is closed on every path, and an error while closing is ignored so it
			// cannot replace the compress result.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 按长边 maxsize 缩放解码
	 */
	public static Bitmap getBitmap(String path, float maxsize) {
		// maxsize is passed as both bounds.
		return com.valvifen.android.common.ui.utility.ImageUtils.compress(path, maxsize, maxsize);
	}
}
