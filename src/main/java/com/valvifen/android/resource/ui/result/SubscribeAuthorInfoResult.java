/*
 * Pins Result's payload to SubscribeAuthorInfoData, and the class declares no members of its own.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.SubscribeAuthorInfoData;

public class SubscribeAuthorInfoResult extends Result<SubscribeAuthorInfoData> {
}
