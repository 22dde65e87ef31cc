/*
 * The payload is ContactInfoData, not a payment-specific data class.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ContactInfoData;

public class WeiKesGroupPaymentResult extends Result<ContactInfoData> {
}
