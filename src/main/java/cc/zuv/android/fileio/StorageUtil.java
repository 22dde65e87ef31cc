/*
 * Picks storage root paths from Environment and formats byte counts as readable sizes.
 */
package cc.zuv.android.fileio;

import android.os.Environment;

import java.util.Locale;

/**
 * 存储路径工具
 */
public class StorageUtil {

	/**
	 * 外部存储是否已挂载
	 */
	public static boolean isExtExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 可用根目录: 外部存储已挂载时为外部存储根, 否则为内部数据目录
	 */
	public static String getAvaRoot() {
		if (isExtExist()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// This is the system data directory, not the app's own files directory.
		return Environment.getDataDirectory().getAbsolutePath();
	}

	/**
	 * 外部存储根的 file:// 地址, 供 WebView 加载
	 */
	public static String getExtRoot() {
		return "file://" + Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 字节数转为可读大小, 如 "1.5 MB"
	 */
	public static String convertStorage(long size) {
		// Binary units with inclusive thresholds: 1023 gives "1023 B", 1536 gives "1.5 KB", and
		// 1048576 gives "1.0 MB".
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		if (size >= gb) {
			// GB is the largest unit, so 5 TiB prints as "5120.0 GB"; Locale.US keeps '.' as the
			// decimal point.
			return String.format(Locale.US, "%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			return String.format(Locale.US, "%.1f MB", (float) size / mb);
		} else if (size >= kb) {
			return String.format(Locale.US, "%.1f KB", (float) size / kb);
		} else {
			return String.format(Locale.US, "%d B", size);
		}
	}
}
