/*
 * Gives null-tolerant checks for collections, where null counts as empty with size 0.
 */
package cc.zuv.collections;

import java.util.Collection;

/**
 * 集合工具(null 安全)
 */
public class CollectionUtils {

	public static boolean IsEmpty(Collection<?> coll) {
		return coll == null || coll.isEmpty();
	}

	public static boolean NotEmpty(Collection<?> coll) {
		return !IsEmpty(coll);
	}

	/**
	 * null 计为 0
	 */
	public static int size(Collection<?> coll) {
		return coll == null ? 0 : coll.size();
	}
}
