/*
 * Stand-in for the easemob IM SDK's com.easemob.EMNotifierEvent (not served by any registry): an
 * IM event, only passed through by the app.
 */
package com.easemob;

public class EMNotifierEvent {
}
