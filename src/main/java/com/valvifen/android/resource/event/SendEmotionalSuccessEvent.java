/*
 * Empty marker class whose type alone is the signal.
 */
package com.valvifen.android.resource.event;

public class SendEmotionalSuccessEvent {
}
