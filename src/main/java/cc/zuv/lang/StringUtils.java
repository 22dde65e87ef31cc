/*
 * Static string helpers for empty or "null" checks, file extensions, UTF-8 byte length and
 * substrings that tolerate out-of-range bounds.
 */
package cc.zuv.lang;

import java.nio.charset.Charset;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * null 或空串
	 */
	public static boolean IsEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean NotEmpty(String str) {
		return !IsEmpty(str);
	}

	/**
	 * null 或文本 "null"
	 */
	public static boolean IsNull(String str) {
		// Also true for the literal text "null" in any case, with surrounding whitespace ignored:
		// "  NULL " gives true.
		return str == null || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean NotNulL(String str) {
		return !IsNull(str);
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		if (str1 == null) {
			return str2 == null;
		}
		return str1.equalsIgnoreCase(str2);
	}

	/**
	 * 取文件扩展名, withdot 为 true 时带点(".jpg"), 无扩展名时返回空串
	 */
	public static String getFileExt(String path, boolean withdot) {
		if (IsEmpty(path)) {
			return "";
		}
		// Both '/' and '\\' count as separators, so a dot inside a directory name is not taken for
		// an extension.
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		int dot = path.lastIndexOf('.');
		// For "/a.b/c", sep is 4 and dot is 2, so the result is "". For "x.jpg", withdot false
		// gives "jpg".
		if (dot <= sep) {
			return "";
		}
		return withdot ? path.substring(dot) : path.substring(dot + 1);
	}

	/**
	 * UTF-8 字节长度
	 */
	public static int getByteLength(String str) {
		if (str == null) {
			return 0;
		}
		// Counts encoded bytes, not chars: "中" has length 1 but gives 3.
		return str.getBytes(UTF8).length;
	}

	/**
	 * 越界安全的截取
	 */
	public static String substring(String str, int start, int end) {
		if (str == null) {
			return null;
		}
		int len = str.length();
		if (start < 0) {
			start = 0;
		}
		if (end > len) {
			end = len;
		}
		// Bounds are clamped first: substring("hello", -2, 10) gives "hello", and start 4 with end
		// 2 gives "".
		if (start >= end) {
			return "";
		}
		return str.substring(start, end);
	}
}
