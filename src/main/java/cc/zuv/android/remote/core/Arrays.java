/*
 * Passes its varargs to java.util.Arrays.asList, giving a fixed-size list backed by the array.
 */
package cc.zuv.android.remote.core;

import java.util.List;

/**
 * 数组工具
 */
public class Arrays {

	@SafeVarargs
	public static <T> List<T> asList(T... array) {
		return java.util.Arrays.asList(array);
	}
}
