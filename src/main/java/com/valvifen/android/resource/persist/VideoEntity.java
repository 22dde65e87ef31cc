/*
 * Public-field holder for a video; duration starts at zero.
 */
package com.valvifen.android.resource.persist;

public class VideoEntity {
	public int ID;
	public int size;
	public String title;
	public String filePath;
	public int duration = 0;
}
