/*
 * Event type with no fields; receivers can tell it apart only by its class.
 */
package com.valvifen.android.resource.event;

public class EventNotifyProfile {

}
