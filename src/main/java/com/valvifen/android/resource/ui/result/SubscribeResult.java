/*
 * Pins Result's payload to SubscribeData and declares nothing else.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.SubscribeData;

public class SubscribeResult extends Result<SubscribeData> {
}
