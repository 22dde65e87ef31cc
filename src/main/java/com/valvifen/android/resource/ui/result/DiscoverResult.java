/*
 * Binds the generic Result type to DiscoverData with no members.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.DiscoverData;

public class DiscoverResult extends Result<DiscoverData> {}
