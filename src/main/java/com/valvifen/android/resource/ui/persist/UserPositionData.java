/*
 * Holds a user's positions as a public list of id and name pairs.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.List;

/**
 * 用户职位
 * 
 * 
 */
public class UserPositionData {

	public List<Position> items;

	public static class Position {
		public int id;
		public String name;

	}

}
