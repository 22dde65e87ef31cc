/*
 * Builds strings of random decimal digits from one shared Random.
 */
package cc.zuv.utility;

import java.util.Random;

/**
 * 随机工具
 */
public class RandomUtils {

	private static final Random RANDOM = new Random();

	/**
	 * count 位随机数字
	 */
	public static String randomNumeric(int count) {
		// A count of 0 gives "", and a negative count throws NegativeArraySizeException.
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return sb.toString();
	}
}
