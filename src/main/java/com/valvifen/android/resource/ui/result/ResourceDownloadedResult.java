/*
 * Pins Result's payload to ResourceDownloadedData and adds no members, so only the implicit
 * no-argument constructor exists.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ResourceDownloadedData;

public class ResourceDownloadedResult extends Result<ResourceDownloadedData> {
}
