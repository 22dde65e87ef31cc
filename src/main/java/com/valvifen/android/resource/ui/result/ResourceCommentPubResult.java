/*
 * Pins Result's payload to ResourceCommentPubData and declares no members, so only the implicit
 * constructor exists.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ResourceCommentPubData;

public class ResourceCommentPubResult extends Result<ResourceCommentPubData> {
}
