package com.valvifen.android.resource.response;

import com.valvifen.android.resource.persist.SMScode;

/**
 * Reply of the SMS code request at registration; the same as {@link SMScode}.
 */
public class UserSMScode extends SMScode {

}
