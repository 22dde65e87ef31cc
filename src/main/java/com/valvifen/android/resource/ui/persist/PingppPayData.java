package com.valvifen.android.resource.ui.persist;

/**
 * Reply data of a Ping++ payment.
 */
public class PingppPayData {

}
