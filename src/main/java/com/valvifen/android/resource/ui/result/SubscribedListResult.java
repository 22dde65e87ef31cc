/*
 * Pins Result's payload to SubscribedListData, which is distinct from SubscribeData.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.SubscribedListData;

public class SubscribedListResult extends Result<SubscribedListData> {
}
