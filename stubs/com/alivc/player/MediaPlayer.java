/*
 * Stand-in for the Aliyun player's com.alivc.player.MediaPlayer (AliVcMediaPlayer 3.x, not served
 * by any registry): the player type with its listener interfaces.
 */
package com.alivc.player;

public interface MediaPlayer {

	interface MediaPlayerPreparedListener {
		void onPrepared();
	}

	interface MediaPlayerErrorListener {
		void onError(int what, int extra);
	}

	/** what: 101 buffering start, 102 buffering end, 3 first frame rendered. */
	interface MediaPlayerInfoListener {
		void onInfo(int what, int extra);
	}

	interface MediaPlayerSeekCompleteListener {
		void onSeekCompleted();
	}

	interface MediaPlayerCompletedListener {
		void onCompleted();
	}

	interface MediaPlayerVideoSizeChangeListener {
		void onVideoSizeChange(int width, int height);
	}

	interface MediaPlayerBufferingUpdateListener {
		void onBufferingUpdateListener(int percent);
	}
}
