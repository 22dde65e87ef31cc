/*
 * Binds the generic Result type to ReelDetailData with no members.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ReelDetailData;

public class ReelDetailResult extends Result<ReelDetailData> {
}
