/*
 * Pins Result's payload to StatData and adds no members.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.StatData;

public class StatResult extends Result<StatData> {
}
