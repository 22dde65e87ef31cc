package com.valvifen.android.resource.ui.persist;

/**
 * The rating the user gave a WeiKe course.
 */
public class WeikesUserEvaluateData {

	/**
	 * Null until something fills it; there is no setter.
	 */
	private String content;

	public String getContent() {
		return content;
	}

}
