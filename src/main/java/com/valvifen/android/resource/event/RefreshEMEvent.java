/*
 * Empty marker class that declares neither fields nor an explicit constructor.
 */
package com.valvifen.android.resource.event;

public class RefreshEMEvent {
}
