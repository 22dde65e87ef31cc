/*
 * Pins Result's payload to WKScoreData with nothing else declared.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.WKScoreData;

public class WKScoreResult extends Result<WKScoreData> {
}
