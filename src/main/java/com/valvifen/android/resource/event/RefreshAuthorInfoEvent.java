/*
 * Marker class with no fields; its empty constructor only allows an instance to be created.
 */
package com.valvifen.android.resource.event;

public class RefreshAuthorInfoEvent {

    public RefreshAuthorInfoEvent() {

    }
}
