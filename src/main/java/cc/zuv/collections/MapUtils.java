/*
 * Reports a null or empty map as empty.
 */
package cc.zuv.collections;

import java.util.Map;

/**
 * Map 工具(null 安全)
 */
public class MapUtils {

	public static boolean IsEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}
}
