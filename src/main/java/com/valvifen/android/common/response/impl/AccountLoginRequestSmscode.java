package com.valvifen.android.common.response.impl;

import com.valvifen.android.resource.persist.SMScode;

/**
 * Reply of the SMS code request at log-on; the same as {@link SMScode}.
 */
public class AccountLoginRequestSmscode extends SMScode {

}
