/*
 * Orders file-list rows, each a map, by the field chosen by the sort type given at construction.
 */
package com.valvifen.android.resource.util;

import java.util.Comparator;
import java.util.HashMap;

public class SortComparator implements Comparator<HashMap<String, Object>>
{
	private FileShowManager.SORTTYPE sortType;

	public SortComparator(FileShowManager.SORTTYPE sortType) {
		this.sortType = sortType;
	}

	/**
	 * 比较
	 * 
	 * @param data1
	 * @param data2
	 */
	@Override
	public int compare(HashMap<String, Object> data1,
			HashMap<String, Object> data2) {
		int r = 0;
		switch (sortType) {
		// 基于名称
		case LETTER:
			// String.valueOf turns a missing key into "null", so such rows sort as that text.
			r = String.valueOf(data1.get("name")).compareTo(
					String.valueOf(data2.get("name")));
			break;
		// 基于日期
		case DATE:
			r = String.valueOf(data1.get("date")).compareTo(
					String.valueOf(data2.get("date")));
			break;
		// 基于子项个数
		case CHILDNUMS:
			String c1 = String.valueOf(data1.get("childnums"));
			String c2 = String.valueOf(data2.get("childnums"));
			// Shorter strings come first, then text order, which gives numeric order for plain
			// non-negative counts: "9" against "10" returns 1 - 2 = -1.
			r = c1.length() != c2.length() ? c1.length() - c2.length()
					: c1.compareTo(c2);
			break;
		}
		return r;
	}
}
