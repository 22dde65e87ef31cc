/*
 * Pins Result's payload to ResourceSpecialData and declares nothing else.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ResourceSpecialData;

public class ResourceSpecialResult extends Result<ResourceSpecialData> {
}
