package com.valvifen.android.common.event;

/**
 * Request to log the user out.
 */
public class EventUserLogoutReq {

}
