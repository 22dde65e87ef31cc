/*
 * Marker class with an empty constructor and no fields; only its type carries meaning.
 */
package com.valvifen.android.resource.event;

public class CloseCResourceSearchActivityEvent {
    public CloseCResourceSearchActivityEvent(){

    }
}
