/*
 * Pins Result's payload to WeiKeScoreInfoListData, and only the implicit constructor exists.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.WeiKeScoreInfoListData;

public class WeiKeScoreInfoListResult extends Result<WeiKeScoreInfoListData> {
}
