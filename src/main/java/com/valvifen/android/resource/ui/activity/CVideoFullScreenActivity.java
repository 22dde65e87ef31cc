/*
 * A full-screen video player that takes its URL, start position, duration (in ms), auto-play flag
 * and caller class name from the launching Intent, and returns the reached position and play state
 * through setResult. proc_play_pause toggles the VideoView and starts or stops a self-rescheduling
 * handler message. That message advances video_time_elapse by 1000 ms per tick and mirrors it into
 * the seek bar and the elapsed label, without reading the player's own position. Touching the
 * video toggles the control bar, which a 5-second TimeDown timer hides again. onStop pauses
 * playback and records whether it was playing, so onResume can restart it.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 视频播放 全屏界面
 */
public class CVideoFullScreenActivity extends CBaseCommonActivity {

	/**
	 * Both message codes are handled in handlerlistener: REFRESH advances the counter and queues
	 * the next REFRESH, while STOP removes any queued REFRESH and so ends the loop.
	 */
	private static final int HANDLER_REFRESH_VIDEO_TIME = 0X01;// 刷新当前播放时间
	private static final int HANDLER_STOP_REFRESH_VIDEO_TIME = 0X02;// 停止刷新当前播放时间

	private final static Logger logger = LoggerFactory.getLogger(CVideoFullScreenActivity.class);

	private String video_url;
	/**
	 * Position in ms. It is this counter, not the player, that is stepped forward, clamped to
	 * m_video_duration and sent back as "elapse_time".
	 */
	private int video_time_elapse;
	/**
	 * Read from the Intent, then overwritten in onStop to record whether onResume should restart
	 * playback.
	 */
	private boolean m_is_playing_auto = false;
	/**
	 * Non-null only while a hide timer is running; the touch handler, onFinish and _destroy all
	 * cancel it and set it back to null.
	 */
	private TimeDown m_time_down;
	private String class_name;

	private View ll_player_ctrl;
	private VideoView v_video;
	private ImageView iv_player_center;
	private ImageView iv_player;
	private TextView tv_time_elapse;
	private TextView tv_time_total;
	private SeekBar seekbar_palyer;
	private ImageView iv_reduce_screen;

	/**
	 * Duration in ms from the Intent. It serves as the seek bar maximum and as the clamp ceiling;
	 * the VideoView's own duration is never consulted.
	 */
	private int m_video_duration;
	private boolean m_is_playing_video = false;

	@Override
	public void prev(Bundle savedInstanceState) {
		// requestWindowFeature only works before the content view is set, so both window calls
		// come before super.prev.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.prev(savedInstanceState);
		mapp = (MainerApplication) getApplication();
		video_url = getIntent().getStringExtra("video_url");
		// Missing extras fall back to 0 or false, while video_url and class_name stay null.
		video_time_elapse = getIntent().getIntExtra("elapse_time", 0);
		m_video_duration = getIntent().getIntExtra("video_duration", 0);
		m_is_playing_auto = getIntent().getBooleanExtra("video_auto_play", false);
		class_name = getIntent().getStringExtra("class_name");

		logger.debug("video_time_elapse=" + video_time_elapse + ", m_video_duration=" + m_video_duration + ",class_name=" + class_name);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_video_full_screen;
	}

	@Override
	public void find() {
		ll_player_ctrl = getView(R.id.ll_player_ctrl);
		v_video = getView(R.id.v_video);
		iv_player_center = getView(R.id.iv_player_center);
		iv_player = getView(R.id.iv_player);
		tv_time_elapse = getView(R.id.tv_time_elapse);
		tv_time_total = getView(R.id.tv_time_total);
		seekbar_palyer = getView(R.id.seekbar_player);
		iv_reduce_screen = getView(R.id.iv_reduce_screen);
	}

	@Override
	public void bind() {
		// Returning false leaves the touch event unconsumed after toggling the bar.
		v_video.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Hiding by touch cancels the timer so a stale onFinish cannot act later. Showing
				// creates a 5000 ms timer only when none exists, so repeated shows never stack
				// timers.
				if (ll_player_ctrl.isShown()) {
					if (m_time_down != null) {
						m_time_down.cancel();
						m_time_down = null;
					}
					ll_player_ctrl.setVisibility(View.GONE);
				} else {
					if (m_time_down == null) {
						m_time_down = new TimeDown(5000, 1000);
						m_time_down.start();
					}

					ll_player_ctrl.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		// Nothing happens on completion; the end of the video is detected instead when the tick
		// counter reaches m_video_duration.
		v_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
			}
		});
		iv_player_center.setOnClickListener(clicklistener);
		iv_player.setOnClickListener(clicklistener);
		iv_reduce_screen.setOnClickListener(clicklistener);
		seekbar_palyer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A seek is applied only when the finger lifts. Progress is in ms, because setMax
				// was given the duration in ms.
				v_video.seekTo(seekBar.getProgress());

				video_time_elapse = seekBar.getProgress();
				if (video_time_elapse >= m_video_duration) {
					video_time_elapse = m_video_duration;
				}
				// Formats ms as hh:mm:ss with zero padding; for example, 3725000 ms gives 3725 s,
				// which is 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, shown as "01:02:05".
				String str_time_elapse_hour = (video_time_elapse / 1000 / 60 / 60) < 10 ? "0" + (video_time_elapse / 1000 / 60 / 60) : "" + video_time_elapse / 1000 / 60 / 60;
				String str_time_elapse_minute = (video_time_elapse / 1000 / 60 % 60) < 10 ? "0" + (video_time_elapse / 1000 / 60 % 60) : "" + video_time_elapse / 1000 / 60 % 60;
				String str_time_elapse_second = (video_time_elapse / 1000 % 60) < 10 ? "0" + (video_time_elapse / 1000 % 60) : "" + video_time_elapse / 1000 % 60;
				tv_time_elapse.setText(String.valueOf(str_time_elapse_hour + ":" + str_time_elapse_minute + ":" + str_time_elapse_second));
			}
		});
	}

	/**
	 * Both play icons share one toggle, and the reduce-screen icon behaves like the back key.
	 */
	private ImageView.OnClickListener clicklistener = new ImageView.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_player_center:
				case R.id.iv_player:
					proc_play_pause();
					break;
				case R.id.iv_reduce_screen:
					proc_back();
					break;
			}

		}
	};
	/**
	 * Assigned in rend, so proc_play_pause, which posts to it, can only work after rend has run.
	 */
	protected Handler handler;
	private ViewRenderHandlerListener handlerlistener = new ViewRenderHandlerListener() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_REFRESH_VIDEO_TIME:
					// At or past the end, the counter is clamped, the final time is shown and a
					// playing video is paused, which queues STOP. Otherwise the counter gains 1000
					// ms and the next tick is queued. For example, with a duration of 60000 and a
					// position of 59000, one tick shows 60000, and the following tick takes this
					// branch and pauses.
					if (video_time_elapse >= m_video_duration) {
						video_time_elapse = m_video_duration;
						String str_time_elapse_hour = (video_time_elapse / 1000 / 60 / 60) < 10 ? "0" + (video_time_elapse / 1000 / 60 / 60) : "" + video_time_elapse / 1000 / 60 / 60;
						String str_time_elapse_minute = (video_time_elapse / 1000 / 60 % 60) < 10 ? "0" + (video_time_elapse / 1000 / 60 % 60) : "" + video_time_elapse / 1000 / 60 % 60;
						String str_time_elapse_second = (video_time_elapse / 1000 % 60) < 10 ? "0" + (video_time_elapse / 1000 % 60) : "" + video_time_elapse / 1000 % 60;
						tv_time_elapse.setText(String.valueOf(str_time_elapse_hour + ":" + str_time_elapse_minute + ":" + str_time_elapse_second));

						if (m_is_playing_video) {
							proc_play_pause();
						}
					} else {
						video_time_elapse += 1000;
						String str_time_elapse_hour = (video_time_elapse / 1000 / 60 / 60) < 10 ? "0" + (video_time_elapse / 1000 / 60 / 60) : "" + video_time_elapse / 1000 / 60 / 60;
						String str_time_elapse_minute = (video_time_elapse / 1000 / 60 % 60) < 10 ? "0" + (video_time_elapse / 1000 / 60 % 60) : "" + video_time_elapse / 1000 / 60 % 60;
						String str_time_elapse_second = (video_time_elapse / 1000 % 60) < 10 ? "0" + (video_time_elapse / 1000 % 60) : "" + video_time_elapse / 1000 % 60;
						tv_time_elapse.setText(String.valueOf(str_time_elapse_hour + ":" + str_time_elapse_minute + ":" + str_time_elapse_second));
						seekbar_palyer.setProgress(video_time_elapse);

						Message message = handler.obtainMessage(HANDLER_REFRESH_VIDEO_TIME);
						handler.sendMessageDelayed(message, 1000);
					}
					break;
				case HANDLER_STOP_REFRESH_VIDEO_TIME:
					// Removing queued REFRESH messages breaks the one-second chain, so the counter
					// freezes at its current value.
					handler.removeMessages(HANDLER_REFRESH_VIDEO_TIME);
					logger.debug("停止视频播放");
					break;
			}
		}
	};

	@Override
	public void rend() {
		handler = new ViewRenderCommonActivity.SafeHandler(_container_, handlerlistener);
		// An empty URL is replaced before parsing rather than passed through.
		v_video.setVideoURI(Uri.parse(StringUtils.NotEmpty(video_url) ? video_url : ""));

		String str_time_total_hour = (m_video_duration / 1000 / 60 / 60) < 10 ? "0" + (m_video_duration / 1000 / 60 / 60) : "" + m_video_duration / 1000 / 60 / 60;
		String str_time_total_minute = (m_video_duration / 1000 / 60 % 60) < 10 ? "0" + (m_video_duration / 1000 / 60 % 60) : "" + m_video_duration / 1000 / 60 % 60;
		String str_time_total_second = (m_video_duration / 1000 % 60) < 10 ? "0" + (m_video_duration / 1000 % 60) : "" + m_video_duration / 1000 % 60;

		tv_time_total.setText(String.valueOf(str_time_total_hour + ":" + str_time_total_minute + ":" + str_time_total_second));
		// The seek bar range is 0 to the duration in ms, matching the units of the counter.
		seekbar_palyer.setMax(m_video_duration);

		// A start position beyond the end is clamped, and both the bar and the player are moved to
		// the last position.
		if (video_time_elapse >= m_video_duration) {
			video_time_elapse = m_video_duration;
			seekbar_palyer.setProgress(m_video_duration);
			v_video.seekTo(m_video_duration);
		}
		String str_time_elapse_hour = (video_time_elapse / 1000 / 60 / 60) < 10 ? "0" + (video_time_elapse / 1000 / 60 / 60) : "" + video_time_elapse / 1000 / 60 / 60;
		String str_time_elapse_minute = (video_time_elapse / 1000 / 60 % 60) < 10 ? "0" + (video_time_elapse / 1000 / 60 % 60) : "" + video_time_elapse / 1000 / 60 % 60;
		String str_time_elapse_second = (video_time_elapse / 1000 % 60) < 10 ? "0" + (video_time_elapse / 1000 % 60) : "" + video_time_elapse / 1000 % 60;
		tv_time_elapse.setText(String.valueOf(str_time_elapse_hour + ":" + str_time_elapse_minute + ":" + str_time_elapse_second));
		// The center play button is made visible here only when auto-play is off.
		if (!m_is_playing_auto) {
			iv_player_center.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void post() {

	}

	@Override
	public void _destroy() {
		super._destroy();
		logger.debug("_destroy video_time_elapse:" + video_time_elapse);
		// Cancelling the hide timer keeps its onFinish from touching the control bar after
		// destruction.
		if (m_time_down != null) {
			m_time_down.cancel();
			m_time_down = null;
		}
		video_time_elapse = 0;
	}

	@Override
	public void cancel_loaddata() {

	}

	@Override
	public void onResume() {
		super.onResume();
		logger.debug("onResume");

		// Restarts only when the auto flag is set, either by the Intent or by onStop, and the
		// position is above 0, so a resume at position 0 does not start playback.
		if (video_time_elapse > 0 && m_is_playing_auto && !m_is_playing_video) {
			proc_play_pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		logger.debug("onStop m_is_playing_video=" + m_is_playing_video);
		// Pausing here also sends STOP to end the tick loop, and the flag remembers that playback
		// should resume in onResume.
		if (m_is_playing_video) {
			proc_play_pause();
			m_is_playing_auto = true;
		} else {
			m_is_playing_auto = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not a key repeat, goes through proc_back, and the key is
		// consumed so the result is set before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			proc_back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 播放or暂停
	 */
	private void proc_play_pause() {
		if (!m_is_playing_video) {
			// Playing from the end restarts at 0; the player is sought to the counter, and the
			// first REFRESH is sent at once rather than after a delay.
			if (video_time_elapse >= m_video_duration) {
				video_time_elapse = 0;
			}
			seekbar_palyer.setProgress(video_time_elapse);
			v_video.seekTo(video_time_elapse);
			m_is_playing_video = true;
			iv_player_center.setVisibility(View.GONE);
			iv_player.setImageResource(R.mipmap.icon_video_pause);
			v_video.start();
			handler.obtainMessage(HANDLER_REFRESH_VIDEO_TIME).sendToTarget();
		} else {
			m_is_playing_video = false;
			iv_player_center.setVisibility(View.VISIBLE);
			iv_player.setImageResource(R.mipmap.icon_video_play);
			v_video.pause();
			// On pause the counter is re-read from the seek bar, which each tick and each drag
			// kept in step.
			video_time_elapse = seekbar_palyer.getProgress();
			handler.obtainMessage(HANDLER_STOP_REFRESH_VIDEO_TIME).sendToTarget();
		}
	}

	/**
	 * 返回
	 */
	private void proc_back() {
		try {
			// The result Intent names the caller class and carries the position and play flag
			// under code 333. If class_name cannot be loaded, no result is set, but the activity
			// still finishes.
			Intent data = new Intent(_context_, Class.forName(class_name));
			data.putExtra("elapse_time", video_time_elapse);
			data.putExtra("is_playing", m_is_playing_video);
			this.setResult(333, data);
		} catch (ClassNotFoundException e) {
			logger.error(e.getMessage(), e);
		}
		finish();
	}

	/**
	 * A 5-second countdown with 1-second ticks. The ticks only log; onFinish hides the control
	 * bar.
	 */
	private class TimeDown extends CountDownTimer {

		public TimeDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			logger.debug("onTick");
		}

		@Override
		public void onFinish() {
			logger.debug("onFinish");
			// Acts only if the bar is still shown, and clears m_time_down so the next show creates
			// a fresh timer.
			if (ll_player_ctrl.isShown()) {
				ll_player_ctrl.setVisibility(View.GONE);
				if (m_time_down != null) {
					m_time_down.cancel();
					m_time_down = null;
				}
			}
		}
	}
}
