/*
 * Pins Result's payload to SearchFeedbackData, which is distinct from SearchFeedBackSendData.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.SearchFeedbackData;

public class SearchFeedbackResult extends Result<SearchFeedbackData> {
}
