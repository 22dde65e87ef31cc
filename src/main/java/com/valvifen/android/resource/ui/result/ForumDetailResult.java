/*
 * Binds Result directly to the persist Forum class, adding nothing.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.persist.Forum;
import com.valvifen.android.resource.result.Result;

public class ForumDetailResult extends Result<Forum> {
}
