package com.valvifen.android.resource.ui.persist;

/**
 * Credits earned by a post.
 */
public class EmotionalPostData {

	/**
	 * Reads 0 until something fills it; there is no setter.
	 */
	private int creditcount;

	public int getCreditcount() {
		return creditcount;
	}

}
