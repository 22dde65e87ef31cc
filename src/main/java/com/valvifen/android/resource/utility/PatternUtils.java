/*
 * Static checks for an 11-character phone string starting with 1, a masked display form of it, and
 * password length limits of 6 to 16 inclusive.
 */
package com.valvifen.android.resource.utility;

import com.valvifen.android.resource.MainerConfig;

/**
 * 格式验证类
 */
public class PatternUtils implements MainerConfig {

	private static int PASSWORD_MIN_LENGHT = 6;
	private static int PASSWORD_MAX_LENGHT = 16;

	public static boolean isPhoneNum(String phonenum) {
		// Length is taken after trim, but the prefix test uses the raw string, so a leading space
		// fails; digits themselves are not checked.
		if (null == phonenum || phonenum.trim().length() != 11
				|| !phonenum.startsWith("1"))
			return false;
		return true;
	}

	public static String getMaskPhoneNum(String phonenum) {
		// Keeps the first three and last four characters, e.g. 13812345678 becomes 138****5678;
		// invalid input yields null.
		if (isPhoneNum(phonenum))
			return phonenum.substring(0, 3) + "****" + phonenum.substring(7);
		return null;
	}

	public static boolean isValidPassword(String password) {
		if (password == null || password.length() < PASSWORD_MIN_LENGHT
				|| password.length() > PASSWORD_MAX_LENGHT)
			return false;
		return true;
	}
}
