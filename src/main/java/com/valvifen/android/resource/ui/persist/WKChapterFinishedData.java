/*
 * Carries a single chapter id in a public field, zero until assigned.
 */
package com.valvifen.android.resource.ui.persist;

public class WKChapterFinishedData {
	public long chapterid;
}
