/*
 * Stand-in for io.github.changjiashuai.library.Storage (the "storage" library, not served by any
 * registry): the app's internal files dir, its external files dir of a type, and a public external
 * storage dir, as the platform gives them.
 */
package io.github.changjiashuai.library;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Storage {

	public static class InternalStorage {

		public static File getFilesDir(Context context) {
			return context.getFilesDir();
		}
	}

	public static class ExternalStorage {

		public static File getFilesDir(Context context, String type) {
			return context.getExternalFilesDir(type);
		}

		public static File getStoragePublicDir(String type) {
			return Environment.getExternalStoragePublicDirectory(type);
		}
	}
}
