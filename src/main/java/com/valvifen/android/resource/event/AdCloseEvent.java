/*
 * Empty marker class; an instance carries no data beyond its type.
 */
package com.valvifen.android.resource.event;

public class AdCloseEvent {
}
