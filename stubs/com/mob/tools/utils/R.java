/*
 * Stand-in for MobTools' com.mob.tools.utils.R (ShareSDK's helper, not served by any registry):
 * looks a resource id up by name in the app's package; 0 when there is none.
 */
package com.mob.tools.utils;

import android.content.Context;

public class R {

	public static int getBitmapRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
