/*
 * Formats epoch milliseconds with a pattern.
 */
package cc.zuv.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	public static String format(long millis, String pattern) {
		// A new SimpleDateFormat is made per call, using the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * 当前时间按格式输出
	 */
	public static String curdate(String pattern) {
		return format(System.currentTimeMillis(), pattern);
	}
}
