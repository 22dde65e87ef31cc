/*
 * Pins Result's payload to WKChapterFinishedData and adds no members.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.WKChapterFinishedData;

public class WKChapterFinishedResult extends Result<WKChapterFinishedData> {
}
