/*
 * Plays audio from a URL with one lazily created MediaPlayer and keeps a SeekBar and a time label
 * in step with it. playUrl resets the player and prepares asynchronously. The prepared callback
 * starts playback through play(), which begins a main-thread ticker that reposts itself every 500
 * ms while audio plays. pause, stop and completion each cancel the ticker, and stop releases the
 * player so the next playUrl builds a new one. Buffering progress goes to the seek bar's secondary
 * progress, and the optional callback hears about preparation and completion.
 */
package com.valvifen.android.resource.utility;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 音频播放 : 播放进度同步到进度条与时间文本
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener {

    private static final Logger logger = LoggerFactory.getLogger(Player.class);

    public MediaPlayer mediaPlayer;
    /**
     * Last position in milliseconds read by the ticker; reset to 0 by stop and on completion, and
     * not updated while paused.
     */
    public int currentPosition;

    private SeekBar seekBar;
    private TextView timeView;
    private PlayerCallback callback;
    /**
     * Bound to the main looper so the ticker always touches the views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once the player is gone or not playing, so the chain ends
            // without an explicit cancel.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                currentPosition = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // Guards the division, since the duration can be non-positive before the length is
                // known. Example: max 100, position 30000 ms and duration 120000 ms give progress
                // 25.
                if (duration > 0) {
                    seekBar.setProgress(seekBar.getMax() * currentPosition / duration);
                }
                timeView.setText(PlayerTimeUtils.convertMilliSecondToMinute2(currentPosition));
                handler.postDelayed(this, 500);
            }
        }
    };

    public Player(SeekBar seekBar, TextView timeView) {
        this.seekBar = seekBar;
        this.timeView = timeView;
    }

    public void setMyPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /** 从头播放指定地址 */
    public void playUrl(String url) {
        try {
            // The player and its listeners are set up only once; later calls reuse them.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
            }
            // reset returns the player to the idle state, which setDataSource requires when a
            // source was already set or audio is playing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // Returns at once; playback starts later from onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // Failures are only logged; the callback is not told.
            logger.error("play error : " + e.getMessage());
        }
    }

    /** 继续播放 */
    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Removing before posting keeps a single ticker chain even when play is called
            // repeatedly.
            handler.removeCallbacks(ticker);
            handler.post(ticker);
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Cancelled whether or not the player was playing.
        handler.removeCallbacks(ticker);
    }

    public void stop() {
        handler.removeCallbacks(ticker);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // A released player cannot be reused, so the field is cleared; play and pause then do
            // nothing until playUrl runs again.
            mediaPlayer = null;
        }
        currentPosition = 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts automatically before the callback is notified.
        play();
        if (callback != null) {
            callback.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The seek bar and label keep their last values; only the stored position is cleared.
        handler.removeCallbacks(ticker);
        currentPosition = 0;
        if (callback != null) {
            callback.onCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Example: max 100 with 40 percent buffered gives 40.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }
}
