/*
 * Tests whether a string is null or blank, so "  " counts as empty.
 */
package com.valvifen.android.resource.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null、空串或只含空白 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
