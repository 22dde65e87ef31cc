/*
 * Pins Result's payload to ResourceCommentData and adds no members of its own.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ResourceCommentData;

public class ResourceCommentResult extends Result<ResourceCommentData> {
}
