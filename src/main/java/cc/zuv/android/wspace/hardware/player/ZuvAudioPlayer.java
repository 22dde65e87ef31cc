/*
 * Plays one audio asset at a time with MediaPlayer. prepare releases any previous player, opens
 * the asset by file descriptor, installs completion and error callbacks, and prepares
 * synchronously before storing the player. start does nothing until a prepare has succeeded.
 * Prepare, start, completion and error are reported to the Listener given at construction.
 */
package cc.zuv.android.wspace.hardware.player;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cc.zuv.android.wspace.hardware.player.ZuvAudioPlayer<br>
 * 播放 assets 中的音频（MediaPlayer），经 Listener 回调状态。
 */
public class ZuvAudioPlayer
{
	private static final Logger	logger	= LoggerFactory.getLogger(ZuvAudioPlayer.class.getSimpleName());

	public interface Listener
	{
		void onStart();

		void onStop();

		void onPause();

		void onResume();

		void onCompleted();

		void onErrored();

		void onPrepared();
	}

	private final Listener	listener;
	private MediaPlayer		player;

	public ZuvAudioPlayer(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * 载入 assets 中的音频，替换上一次载入的
	 */
	public void prepare(AssetManager assets, String assetName) throws IOException
	{
		if (player != null)
		{
			// Releasing first frees the old player even if the new asset then fails to load.
			player.release();
			player = null;
		}
		MediaPlayer mp = new MediaPlayer();
		AssetFileDescriptor afd = assets.openFd(assetName);
		try
		{
			// Offset and length are needed because an asset descriptor may cover a region inside a
			// larger file.
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		}
		finally
		{
			// The descriptor is closed whether or not setDataSource succeeded.
			afd.close();
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				listener.onCompleted();
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				logger.error("play error " + what + "," + extra);
				listener.onErrored();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		// prepare blocks until ready; if it throws, player stays null and start does nothing.
		mp.prepare();
		player = mp;
		listener.onPrepared();
	}

	public void start()
	{
		if (player == null)
		{
			return;
		}
		player.start();
		listener.onStart();
	}
}
