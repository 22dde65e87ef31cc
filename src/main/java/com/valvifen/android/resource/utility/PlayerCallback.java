/*
 * Two callbacks for a resource player: one when the resource is prepared, one when playback
 * completes.
 */
package com.valvifen.android.resource.utility;

/**
 * 资源播放回调
 */
public interface PlayerCallback {
	void onPrepared();

	void onCompletion();
}
