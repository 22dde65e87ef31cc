/*
 * Works out how many grid columns fit on screen for one of four item widths, using the window's
 * default width and density from WinMan.
 */
package com.valvifen.android.resource.util;

import android.content.Context;

import cc.zuv.android.manager.WinMan;

public class GridViewCloums {
	public static int getCloums(Context context, int colums_type) {
		WinMan wm = new WinMan(context);
		int width = 50;
		switch (colums_type) {
		case 0:
			width = 50;
			break;
		case 1:
			width = 77;
			break;
		case 2:
			width = 45;
			break;
		case 3:
			width = 15;
			break;
		}
		// Takes 30 density units off the default width, converts to density-independent units and
		// floors the division; e.g. width 1080, density 3, type 0 gives (1080-90)/3/50 = 6.6, so
		// 6. Unknown types keep 50.
		int columns = (int) ((wm.getDefaultWidth() - 30 * wm.getDensity()) / wm
				.getDensity() / width);
		return columns;
	}
}
