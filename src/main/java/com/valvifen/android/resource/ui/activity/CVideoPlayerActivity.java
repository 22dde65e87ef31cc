/*
 * Full-screen player screen that plays a video URL passed in the launching intent through
 * AliVcMediaPlayer drawn on a SurfaceView. The player is created once the surface exists, and the
 * prepared callback fills in the total time and seek bar, then starts playback when auto-play is
 * set. The first rendered frame triggers a seek to the saved elapsed position. While playing, a
 * handler message re-posts itself every second to refresh the elapsed time and seek bar; pause and
 * stop post a message that cancels it. The shared flags m_is_playing, m_is_stop and m_is_auto_play
 * decide what a tap or a new surface does. Leaving by back key or the shrink button hands the
 * current position and playing state back to the caller as a result.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.lang.StringUtils;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CVideoPlayerActivity extends CBaseCommonActivity {
	
	private static final Logger logger = LoggerFactory.getLogger(CVideoPlayerActivity.class) ;

	
	/******************************** 对外接口 ********************************/
	@Override
	public void prev(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.prev(savedInstanceState);
		
		mapp = (MainerApplication) getApplication() ;
		
		// All intent extras are read once here; elapse_time is a resume position in milliseconds
		// that is later clamped to the real duration, and is_live switches the screen to a mode
		// without pause or seeking.
		m_is_live = getIntent().getBooleanExtra("is_live", false) ;
		m_video_url = getIntent().getStringExtra("video_url") ;
		m_is_auto_play = getIntent().getBooleanExtra("video_auto_play", false) ;
		m_class_name = getIntent().getStringExtra("class_name") ;
		m_video_time_elapse = getIntent().getIntExtra("elapse_time", 0) ;
		m_video_duration = getIntent().getIntExtra("video_duration", 0) ;		
		logger.info("m_video_url=" + m_video_url + ", m_is_live=" + m_is_live + ", m_is_auto_play=" + m_is_auto_play + ", m_video_duration=" + m_video_duration + ", m_video_time_elapse=" + m_video_time_elapse) ;
		// Every time-refresh and stop-refresh message goes through this handler, so it must exist
		// before start_play or pause_play can run.
		handler = new ViewRenderCommonActivity.SafeHandler(_container_, handlerlistener) ;
	}
	
	@Override
	protected int layoutResourceId() {
		return R.layout.activity_video_player;
	}	

	@Override
	public void find() {
		// The dialog is only shown and dismissed by buffering info events, and its title is
		// rewritten with the buffering percentage while it is visible.
		m_progress_dailog = new ProgressDialog(_container_) ;
		m_progress_dailog.setTitle("正在缓冲，请稍等....") ;
		ll_player_ctrl = getView(R.id.ll_player_ctrl) ;
		iv_player_center = (ImageView) getView(R.id.iv_player_center) ;
		iv_player = (ImageView) getView(R.id.iv_player) ;
		tv_time_elapse = (TextView) getView(R.id.tv_time_elapse) ;
		tv_time_total = (TextView) getView(R.id.tv_time_total) ;
		seekbar_palyer = (SeekBar) getView(R.id.seekbar_player) ;
		iv_reduce_screen = (ImageView) getView(R.id.iv_reduce_screen) ;
		v_surfaceview = (SurfaceView) getView(R.id.v_surfaceview) ;
		m_surface_holder = v_surfaceview.getHolder() ;
	}

	@Override
	public void bind() {
		// A touch on the video toggles the control bar; taps on the two play buttons and the
		// shrink button share one click listener.
		v_surfaceview.setOnTouchListener(touchlistener) ;
		m_surface_holder.addCallback(sh_callback) ;
		
		iv_player_center.setOnClickListener(clicklistener) ;
		iv_player.setOnClickListener(clicklistener) ;
		iv_reduce_screen.setOnClickListener(clicklistener) ;
		
		seekbar_palyer.setOnSeekBarChangeListener(seekbar_change_listener) ;
	}

	@Override
	public void post() {

	}

	@Override
	public void rend() {
		v_surfaceview.setKeepScreenOn(true) ;
		// A live stream has no seekable timeline, so the centre play button is hidden and both
		// pause and seeking are disabled; on-demand video gets all three.
		if(m_is_live) {
			iv_player_center.setVisibility(View.GONE) ;
			iv_player.setEnabled(false) ;			
			seekbar_palyer.setEnabled(false) ;
		}
		else {
			iv_player_center.setVisibility(View.VISIBLE) ;
			iv_player.setEnabled(true) ;
			seekbar_palyer.setEnabled(true) ;
		}
	}

	@Override
	public void _destroy() {
		super._destroy();
		logger.info("_destroy m_video_time_elapse:" + m_video_time_elapse) ;
		// The hide timer is cancelled so its onFinish cannot touch views after destruction.
		if(m_time_down != null) {
			m_time_down.cancel() ;
			m_time_down = null ;
		}
		m_video_time_elapse = 0 ;
		m_video_duration = 0 ;
		
		if(m_progress_dailog != null) {
			m_progress_dailog = null ;
		}	
		
		// The player is stopped before destroy, and the surface callback is removed first so later
		// surface events do not re-create or reattach a player; clearing the field makes every
		// listener's null check skip it.
		if(m_video_player != null) {
			m_video_player.stop() ;
			m_surface_holder.removeCallback(sh_callback) ;
			m_video_player.destroy() ;
			m_video_player = null ;
		}
	}

	@Override
	public void cancel_loaddata() {
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		logger.info("onResume") ;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		logger.info("onPause") ;
		// Remembers whether video was playing when the screen went to the background;
		// surfaceCreated reads m_is_auto_play on return to resume only in that case, which is why
		// it is set after pause_play.
		if(m_video_player != null && m_video_player.isPlaying()) {
			pause_play() ;
			m_is_auto_play = true ;
		}
		else {
			m_is_auto_play = false ;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		logger.info("onStop") ;
	}		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, and it is consumed so the activity finishes
        // through proc_back with a result rather than by the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            proc_back() ;
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
	
	/**
	 * 用来更新视频的时间
	 */
	private static final int HANDLER_UPDATE_TIME = 1 ;
	
	/**
	 * 停止更新视频的时间
	 */
	private static final int HANDLER_STOP_UPDATE_TIME = 2 ;
	
	private Handler handler ;
	
	private View ll_player_ctrl ;
	private ImageView iv_player_center ;
	private ImageView iv_player ;
	private TextView tv_time_elapse ;
	private TextView tv_time_total ;
	private SeekBar seekbar_palyer ;
	private ImageView iv_reduce_screen ; //视频缩小为窗口按钮
	private SurfaceView v_surfaceview ;
	
	private AliVcMediaPlayer m_video_player ;	
	private ProgressDialog m_progress_dailog ;
	
	private boolean m_is_auto_play = false ;
	private boolean m_is_playing = false ;
	/**
	 * Set by stop_play after an error or completion and cleared in onPrepared; while set, a play
	 * tap prepares the stream again instead of calling play.
	 */
	private boolean m_is_stop ;
	private boolean m_is_live ;
	private String m_video_url ;		
	/**
	 * Milliseconds; written by the intent, the seek bar, the one-second refresh and stop_play, and
	 * read when the first frame renders to restore the position.
	 */
	private int m_video_time_elapse = 0 ; //已经播放了的时间
	private int m_video_duration = 0 ; //视频总时长
	
	/**
	 * Non-null only while the ten-second auto-hide countdown for the control bar is running.
	 */
	private TimeDown m_time_down ;
	
	private SurfaceHolder m_surface_holder ;
	
	private String m_class_name ;
	
	
	private View.OnClickListener clicklistener = new View.OnClickListener()  {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {			
			
			case R.id.iv_player_center :
			case R.id.iv_player :			
				// The play and centre buttons toggle: a playing video pauses, a stopped one is
				// re-prepared, and a paused one resumes.
				if(m_is_playing) {
					pause_play() ;
				}
				else {
					if(m_is_stop) {
						init_player() ;
					}
					else {
						start_play() ;
					}
				}				
				break ;
			
			case R.id.iv_reduce_screen :
				proc_back() ;
				break ;
				
			default :
				break ;
			}
		}
		
	};
	
	private View.OnTouchListener touchlistener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A visible bar is hidden at once and its countdown dropped; a hidden bar is shown and
			// a fresh 10 s countdown starts, which hides it again unless the user touches first.
			if(ll_player_ctrl.isShown()) {
				if(m_time_down != null) {
					m_time_down.cancel() ;
					m_time_down = null ;
				}				
				ll_player_ctrl.setVisibility(View.GONE) ;
			}
			else {
				if(m_time_down == null) {
					m_time_down = new TimeDown(10000, 1000) ;
					m_time_down.start() ;
				}
				ll_player_ctrl.setVisibility(View.VISIBLE) ;
			}
			return false;
		}		
	} ;	
	
	private SurfaceHolder.Callback sh_callback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			logger.info("surfaceCreated") ;
			// A surface that is created again after the activity returns reuses the existing
			// player by attaching the new surface; only the first surface creates and prepares the
			// player.
			if (m_video_player != null) {
				m_video_player.setVideoSurface(v_surfaceview.getHolder().getSurface());
				if(m_is_auto_play) {
					start_play() ;
				}									
			} else {
				init_player() ;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			logger.info("surfaceChanged") ;
			if (m_video_player != null) {				
				// Lets the player adapt to new surface dimensions.
				m_video_player.setSurfaceChanged() ;
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			logger.info("surfaceDestroyed") ;
			if (m_video_player != null) {
				
				// The player lets go of the surface while it is gone; surfaceCreated attaches a
				// new one.
				m_video_player.releaseVideoSurface();
			}
		}
		
	} ;	
	
	private MediaPlayer.MediaPlayerPreparedListener media_player_prepared_listener = new MediaPlayer.MediaPlayerPreparedListener() {

		@Override
		public void onPrepared() {
			logger.info("onPrepared") ;
			// Preparing succeeded, so a later play tap plays rather than re-preparing.
			m_is_stop = false ;
			m_video_duration = m_video_player.getDuration() ;	
			// Duration in ms is split into zero-padded hours, minutes and seconds: 3725000 ms
			// gives h=1→"01", m=62%60=2→"02", s=3725%60=5→"05", shown as "01:02:05".
			String h = (m_video_duration / 1000 / 60 / 60 < 10 ? "0" + m_video_duration / 1000 / 60 / 60 : m_video_duration / 1000 / 60 / 60 + "") ;
			String m = (m_video_duration / 1000 / 60 % 60 < 10 ? "0" + m_video_duration / 1000 / 60 % 60 : m_video_duration / 1000 / 60 % 60 + "") ;
			String s = (m_video_duration / 1000  % 60 < 10 ? "0" + m_video_duration / 1000  % 60 : m_video_duration / 1000 % 60 + "") ;
			tv_time_total.setText(h + ":" + m + ":" + s) ;
			
			// A saved position past the end is clamped to the duration so the label and seek bar
			// stay in range.
			if(m_video_time_elapse >= m_video_duration) {
				m_video_time_elapse = m_video_duration ;
			}
			
			String h_e = (m_video_time_elapse / 1000 / 60 / 60 < 10 ? "0" + m_video_time_elapse / 1000 / 60 / 60 : m_video_time_elapse / 1000 / 60 / 60 + "") ;
			String m_e = (m_video_time_elapse / 1000 / 60 % 60 < 10 ? "0" + m_video_time_elapse / 1000 / 60 % 60 : m_video_time_elapse / 1000 / 60 % 60 + "") ;
			String s_e = (m_video_time_elapse / 1000  % 60 < 10 ? "0" + m_video_time_elapse / 1000  % 60 : m_video_time_elapse / 1000 % 60 + "") ;
			tv_time_elapse.setText(h_e + ":" + m_e + ":" + s_e) ;
			
			seekbar_palyer.setProgress(m_video_time_elapse) ;
			seekbar_palyer.setMax(m_video_duration) ;
			
			// Playback starts here only when auto-play was requested by the intent, an earlier
			// start_play or onPause; otherwise the user must tap play.
			if(m_is_auto_play) {
				start_play() ;
			}
		}
		
	} ;
	
	private MediaPlayer.MediaPlayerErrorListener media_player_error_listener = new MediaPlayer.MediaPlayerErrorListener() {

		@Override
		public void onError(int what, int extra) {
			switch (what) {
			
			case 400 :
				logger.info("非法状态") ;
				toast("非法状态") ;
				break ;
				
			case 401 :
				logger.info("网络不可用") ;
				toast("网络不可用") ;
				break ;
				
			case 402 :
				logger.info("无此操作权限") ;
				toast("网络不可用") ;
				break ;
				
			case 501 :
				logger.info("未知错误") ;
				toast("未知错误") ;
				break ;
				
			case 505 :
				logger.info("无支持的解码器") ;
				toast("无支持的解码器") ;
				break ;
				
			case 509 :
				logger.info("未鉴权") ;
				toast("未鉴权") ;
				break ;
				
			case 510 :
				logger.info("资源访问失败") ;
				toast("资源访问失败") ;
				break ;
				
			case 511 :
				logger.info("缓冲超时") ;
				toast("缓冲超时") ;
				break ;
				
			case 504 :
				logger.info("无效的视频资源") ;
				toast("无效的视频资源") ;
				break ;		
			
			default :
				logger.info("播放器错误") ;
				toast("播放器错误") ;
				break ;
			}
			// Every error, whatever its code, ends in stop_play, which resets the position to zero
			// and marks the player stopped so the next tap prepares again.
			stop_play() ;
		}
		
	} ;
	
	private MediaPlayer.MediaPlayerInfoListener media_player_info_listener = new MediaPlayer.MediaPlayerInfoListener() {

		@Override
		public void onInfo(int what, int extra) {
			switch (what) {
			case 101 : // buffering start
				logger.info("开始缓冲") ;	
				if(m_progress_dailog != null) {
					if(!m_progress_dailog.isShowing()) {
						m_progress_dailog.show() ;
					}
				}
				
				break ;
				
			case 102 : // buffering end
				logger.info("结束缓冲") ;	
				if(m_progress_dailog != null) {
					if(m_progress_dailog.isShowing()) {
						m_progress_dailog.dismiss() ;
					}
				}
				
				break ;
			
			case 3 : // video rendering start
				logger.info("开始渲染画面：m_video_time_elapse=" + m_video_time_elapse + ",is_video_playing=" + m_video_player.isPlaying()) ;
				// Restores the saved position once the first frame renders, but only while playing
				// and only for a non-zero position, so a fresh start from zero does no seek.
				if(m_video_time_elapse > 0  && m_video_player.isPlaying()) {
					logger.info("seek before") ;
					m_video_player.seekTo(m_video_time_elapse) ;
					logger.info("seek after") ;
				}	
				
				break ;
				
			case 100 :
				logger.info("未知") ;	
				break ;
				
			default :				
				break ;
			}			
		}
		
	} ;	
	
	private MediaPlayer.MediaPlayerSeekCompleteListener media_player_seek_complete_listener = new MediaPlayer.MediaPlayerSeekCompleteListener() {

		@Override
		public void onSeekCompleted() {
			logger.info("onSeekCompleted") ;
		}
		
	} ;
	
	private MediaPlayer.MediaPlayerCompletedListener media_player_complete_listener = new MediaPlayer.MediaPlayerCompletedListener() {

		@Override
		public void onCompleted() {
			logger.info("onCompleted") ;	
			// A finished live stream closes the screen; finished on-demand video goes back to the
			// play state with its position reset by stop_play.
			if(m_is_live) { //直播播放结束
				toast("直播结束") ;
				finish() ;
			}
			else {
				iv_player_center.setVisibility(View.VISIBLE) ;
				iv_player.setImageResource(R.mipmap.icon_video_play) ;
				stop_play() ;
			}
		}
		
	} ;	
	
	private MediaPlayer.MediaPlayerVideoSizeChangeListener media_player_size_changed_listener = new MediaPlayer.MediaPlayerVideoSizeChangeListener() {

		@Override
		public void onVideoSizeChange(int width, int height) {
			logger.info("onVideoSizeChange:" + "width=" + width + ", height=" + height); 
		}
		
	} ;
	
	private MediaPlayer.MediaPlayerBufferingUpdateListener media_player_buffer_update_listener = new MediaPlayer.MediaPlayerBufferingUpdateListener() {

		@Override
		public void onBufferingUpdateListener(int percent) {
			// The percentage only appears while the buffering dialog is open; updates outside
			// buffering are ignored.
			if(m_progress_dailog != null) {
				if(m_progress_dailog.isShowing()) {
					m_progress_dailog.setTitle("视频正在缓冲:" + percent + "%") ;
				}
			}
		}
		
	} ;
	
	private SeekBar.OnSeekBarChangeListener seekbar_change_listener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking happens only when the thumb is released, not while dragging; the chosen
			// position is clamped to the duration before seeking and the elapsed label is redrawn
			// the same way as in onPrepared.
			if(m_video_player != null) {
				m_video_time_elapse = seekBar.getProgress() ;
				if(m_video_time_elapse >= m_video_duration) {
					m_video_time_elapse = m_video_duration ;
				}	
				m_video_player.seekTo(m_video_time_elapse) ;	
				String h = (m_video_time_elapse / 1000 / 60 / 60 < 10 ? "0" + m_video_time_elapse / 1000 / 60 / 60 : m_video_time_elapse / 1000 / 60 / 60 + "") ;
				String m = (m_video_time_elapse / 1000 / 60 % 60 < 10 ? "0" + m_video_time_elapse / 1000 / 60 % 60 : m_video_time_elapse / 1000 / 60 % 60 + "") ;
				String s = (m_video_time_elapse / 1000  % 60 < 10 ? "0" + m_video_time_elapse / 1000  % 60 : m_video_time_elapse / 1000  % 60 + "") ;
				tv_time_elapse.setText(h + ":" + m + ":" + s) ;
			}
		}
		
	} ;
	
	private ViewRenderHandlerListener handlerlistener = new ViewRenderHandlerListener() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_UPDATE_TIME :
				/**
				 * 更新视频播放时间和进度条
				 */
				if(m_video_player != null) {
					// Reads the real position from the player, then re-posts itself after 1000 ms,
					// forming a once-per-second loop that lasts until a stop message removes the
					// pending message or the player is gone.
					m_video_time_elapse = m_video_player.getCurrentPosition() ;
					String h = (m_video_time_elapse / 1000 / 60 / 60 < 10 ? "0" + m_video_time_elapse / 1000 / 60 / 60 : m_video_time_elapse / 1000 / 60 / 60 + "") ;
					String m = (m_video_time_elapse / 1000 / 60 % 60 < 10 ? "0" + m_video_time_elapse / 1000 / 60 % 60 : m_video_time_elapse / 1000 / 60 % 60 + "") ;
					String s = (m_video_time_elapse / 1000  % 60 < 10 ? "0" + m_video_time_elapse / 1000  % 60 : m_video_time_elapse / 1000 % 60 + "") ;
					tv_time_elapse.setText(h + ":" + m + ":" + s) ;
					
					seekbar_palyer.setProgress(m_video_time_elapse) ;
					
					Message message = handler.obtainMessage(HANDLER_UPDATE_TIME) ;
					handler.sendMessageDelayed(message,1000) ;
				}			
				break ;
				
			case HANDLER_STOP_UPDATE_TIME :
				logger.info("停止更新时间") ;
				// Removing the pending refresh message is what breaks the loop; the stop message
				// is itself queued, so a refresh already due may run once before it.
				handler.removeMessages(HANDLER_UPDATE_TIME) ;
				break ;

			default :
				break ;
			}
		}

		
		
	} ;
	
	private void init_player() {
		logger.info("init_player") ;
		// The player and its listeners are set up only once; later calls after a stop reuse it and
		// just prepare again.
		if (m_video_player == null) {
			m_video_player = new AliVcMediaPlayer(_context_, v_surfaceview);
			m_video_player.setPreparedListener(media_player_prepared_listener) ;
			m_video_player.setErrorListener(media_player_error_listener) ;
			m_video_player.setInfoListener(media_player_info_listener) ;
			m_video_player.setSeekCompleteListener(media_player_seek_complete_listener) ;
			m_video_player.setCompletedListener(media_player_complete_listener) ;
			m_video_player.setVideoSizeChangeListener(media_player_size_changed_listener) ;
			m_video_player.setBufferingUpdateListener(media_player_buffer_update_listener) ;
			m_video_player.enableNativeLog() ;
			m_video_player.setTimeout(60000);
		}
		// An empty URL is passed as an empty string instead of null, and any failure surfaces
		// through the error listener.
		m_video_player.prepareToPlay(StringUtils.NotEmpty(m_video_url) ? m_video_url : "");		
	}
	
	private void start_play() {
		logger.info("start_play") ;
		// Setting auto-play here means a surface re-creation or re-prepare will also resume
		// playback.
		m_is_playing = true ;
		m_is_auto_play = true ;	
		seekbar_palyer.setProgress(m_video_time_elapse) ;
		iv_player_center.setVisibility(View.GONE) ;
		iv_player.setImageResource(R.mipmap.icon_video_pause) ;
		if (m_video_player != null) {		
			m_video_player.play();
		}
		// Starts the one-second refresh loop handled in handlerlistener.
		handler.sendMessageDelayed(handler.obtainMessage(HANDLER_UPDATE_TIME),1000) ;		
	}
	
	private void pause_play() {
		logger.info("pause_play") ;
		// m_is_auto_play is left unchanged here; onPause sets it itself afterwards.
		m_is_playing = false ;
		seekbar_palyer.setProgress(m_video_time_elapse) ;
		iv_player_center.setVisibility(View.VISIBLE) ;
		iv_player.setImageResource(R.mipmap.icon_video_play) ;
		if (m_video_player != null) {		
			m_video_player.pause();
		}
		// Sent rather than handled inline, so the stop runs on the handler's queue after messages
		// already queued.
		handler.obtainMessage(HANDLER_STOP_UPDATE_TIME).sendToTarget() ;		
	}
	
	private void stop_play() {
		logger.info("stop_play") ;
		m_is_playing = false ;
		// Marks the stream for re-preparing on the next play tap; together with the zeroed
		// position this restarts the video from the beginning.
		m_is_stop = true ;
		m_video_time_elapse = 0 ;
		seekbar_palyer.setProgress(m_video_time_elapse) ;
		tv_time_elapse.setText("00:00:00") ;
		iv_player_center.setVisibility(View.VISIBLE) ;
		if (m_video_player != null) {				
			m_video_player.stop();
		}
		handler.obtainMessage(HANDLER_STOP_UPDATE_TIME).sendToTarget() ;		
	}
	
	private void proc_back() {
		logger.info("proc_back") ;
		Intent data ;
		try {
			// The result intent targets the class whose name came in the class_name extra; if that
			// class cannot be loaded, no result is set and the screen still finishes.
			data = new Intent(_context_, Class.forName(m_class_name)) ;
			// The caller receives the live position and playing state read from the player before
			// it is destroyed, with result code 333.
			data.putExtra("elapse_time", m_video_player != null ? m_video_player.getCurrentPosition() : 0) ;
			data.putExtra("is_playing", m_video_player != null ? m_video_player.isPlaying() : false) ;
			setResult(333, data) ;
		} catch (ClassNotFoundException e) {
			logger.error(e.getMessage(), e) ;
		}		
		finish() ;
	}
	
	/****************************************************************************
	 *																			*
	 * 								   自定义类	     						   *
	 *																			*
	 ****************************************************************************/

	private class TimeDown extends CountDownTimer {

		/**
		 * Used with 10000 ms and 1000 ms ticks; only the end of the countdown matters, since
		 * onTick does nothing.
		 */
		public TimeDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Hides the bar when time runs out and clears m_time_down so the next touch that shows
			// the bar starts a new countdown.
			if(ll_player_ctrl.isShown()) {
				ll_player_ctrl.setVisibility(View.GONE) ;
				if(m_time_down != null) {
					m_time_down.cancel() ;
					m_time_down = null ;
				}				
			}			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
	}
	
}
