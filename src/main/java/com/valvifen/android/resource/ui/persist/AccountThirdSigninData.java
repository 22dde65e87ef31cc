package com.valvifen.android.resource.ui.persist;

/**
 * Data of the third-party log-on reply; the same as the log-on data.
 */
public class AccountThirdSigninData extends AccountLoginSigninData {

}
