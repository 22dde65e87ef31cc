/*
 * Marker class with an empty constructor and no state to carry.
 */
package com.valvifen.android.resource.event;

public class RefreshInvoiceEvent {

    public RefreshInvoiceEvent(){

    }
}
