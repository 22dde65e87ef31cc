/*
 * Binds the generic Result type to DelPraiseData with no members.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.DelPraiseData;

public class DelPraiseResult extends Result<DelPraiseData> {
}
