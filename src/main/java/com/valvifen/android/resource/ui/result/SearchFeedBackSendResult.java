/*
 * Pins Result's payload to SearchFeedBackSendData, and only the implicit constructor is available.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.SearchFeedBackSendData;

public class SearchFeedBackSendResult extends Result<SearchFeedBackSendData> {
}
