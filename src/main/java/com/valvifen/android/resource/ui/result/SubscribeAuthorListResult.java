/*
 * Pins Result's payload to SubscribeAuthorListData, and only the implicit no-argument constructor
 * exists.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.SubscribeAuthorListData;

public class SubscribeAuthorListResult extends Result<SubscribeAuthorListData> {
}
