/*
 * Binds the generic Result type to InvoiceInfoData, adding no members.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.InvoiceInfoData;

public class InvoiceInfoResult extends Result<InvoiceInfoData> {
}
