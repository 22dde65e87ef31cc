/*
 * Binds the generic Result type to CurrUsersData with no members.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.CurrUsersData;

public class CurrUsersResult extends Result<CurrUsersData> {
}
