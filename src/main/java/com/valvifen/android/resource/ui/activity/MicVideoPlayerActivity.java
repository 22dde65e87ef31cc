package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.zuv.lang.StringUtils;

import com.valvifen.android.hardware.video.MicVideoPlayer;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.utility.PlayerTimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 全屏视频播放 : 播放网络视频或本地缓存视频(缓存文件以标记字节开头, 由 offset 跳过)
 */
public class MicVideoPlayerActivity extends CBaseCommonActivity implements MicVideoPlayer.Listener
{
	private static final Logger logger = LoggerFactory.getLogger(MicVideoPlayerActivity.class);

	private static final long CONTROLLER_HIDE_DELAY = 3000;

	private SurfaceView sv_video;
	private ProgressBar pb_loading;
	private View ll_controller;
	private ImageView iv_play;
	private ImageView iv_back;
	private SeekBar sb_progress;
	private TextView tv_position;
	private TextView tv_duration;

	private MicVideoPlayer player;
	private Handler handler = new Handler();

	private String m_video_url;
	private long m_offset;
	private long m_weikeid;
	private long m_chapterid;

	private Runnable progress_ticker = new Runnable()
	{
		@Override
		public void run()
		{
			if (player != null && player.isPrepared())
			{
				int position = player.getPosition();
				int duration = player.getDuration();
				if (duration > 0)
				{
					sb_progress.setMax(duration);
					sb_progress.setProgress(position);
					tv_duration.setText(PlayerTimeUtils.convertMilliSecondToMinute2(duration));
				}
				tv_position.setText(PlayerTimeUtils.convertMilliSecondToMinute2(position));
			}
			handler.postDelayed(this, 500);
		}
	};

	private Runnable controller_hider = new Runnable()
	{
		@Override
		public void run()
		{
			ll_controller.setVisibility(View.GONE);
		}
	};

	@Override
	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
		setScreenLandscape();
		m_video_url = getIntent().getStringExtra("video_url");
		m_offset = getIntent().getLongExtra("offset", 0);
		m_weikeid = getIntent().getLongExtra("weikeid", 0);
		m_chapterid = getIntent().getLongExtra("chapterid", 0);
		logger.info("video_url=" + m_video_url + ", offset=" + m_offset + ", weikeid=" + m_weikeid + ", chapterid=" + m_chapterid);
	}

	@Override
	protected int layoutResourceId()
	{
		return R.layout.activity_mic_video_player;
	}

	@Override
	public void find()
	{
		sv_video = (SurfaceView) getView(R.id.sv_video);
		pb_loading = (ProgressBar) getView(R.id.pb_loading);
		ll_controller = getView(R.id.ll_controller);
		iv_play = (ImageView) getView(R.id.iv_play);
		iv_back = (ImageView) getView(R.id.iv_back);
		sb_progress = (SeekBar) getView(R.id.sb_progress);
		tv_position = (TextView) getView(R.id.tv_position);
		tv_duration = (TextView) getView(R.id.tv_duration);
	}

	@Override
	public void bind()
	{
		iv_play.setOnClickListener(onClickListener);
		iv_back.setOnClickListener(onClickListener);
		sv_video.setOnClickListener(onClickListener);
		sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (fromUser)
				{
					tv_position.setText(PlayerTimeUtils.convertMilliSecondToMinute2(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				handler.removeCallbacks(controller_hider);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				player.seek(seekBar.getProgress());
				onShowController(true);
			}
		});
	}

	@Override
	public void rend()
	{
		player = new MicVideoPlayer(this, sv_video);
		if (StringUtils.IsEmpty(m_video_url))
		{
			toast("视频地址无效");
			finish();
			return;
		}
		pb_loading.setVisibility(View.VISIBLE);
		player.setVideoPath(m_video_url, m_offset);
		player.start();
	}

	@Override
	public void post()
	{
		handler.post(progress_ticker);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (player != null)
		{
			player.pause();
			iv_play.setImageResource(android.R.drawable.ic_media_play);
		}
	}

	@Override
	public void _destroy()
	{
		super._destroy();
		handler.removeCallbacksAndMessages(null);
		if (player != null)
		{
			player.destroy();
			player = null;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.iv_back:
					finish();
					break;
				case R.id.iv_play:
					if (player.isPlaying())
					{
						player.pause();
						iv_play.setImageResource(android.R.drawable.ic_media_play);
					}
					else
					{
						player.start();
						iv_play.setImageResource(android.R.drawable.ic_media_pause);
					}
					onShowController(true);
					break;
				case R.id.sv_video:
					onToggleController();
					break;
			}
		}
	};

	@Override
	public void onSizeChanged(int width, int height)
	{
		// 按视频宽高比缩放到容器内
		View parent = (View) sv_video.getParent();
		int pw = parent.getWidth();
		int ph = parent.getHeight();
		if (pw <= 0 || ph <= 0 || width <= 0 || height <= 0)
		{
			return;
		}
		ViewGroup.LayoutParams lp = sv_video.getLayoutParams();
		if (pw * height > ph * width)
		{
			lp.height = ph;
			lp.width = ph * width / height;
		}
		else
		{
			lp.width = pw;
			lp.height = pw * height / width;
		}
		sv_video.setLayoutParams(lp);
	}

	@Override
	public void onSeekComplete()
	{
	}

	@Override
	public void onPrepared()
	{
		pb_loading.setVisibility(View.GONE);
		iv_play.setImageResource(android.R.drawable.ic_media_pause);
		onShowController(true);
	}

	@Override
	public void onCompleted()
	{
		finish();
	}

	@Override
	public void onBufferingUpdate(int percent)
	{
		sb_progress.setSecondaryProgress(sb_progress.getMax() * percent / 100);
	}

	@Override
	public void onError(int what, int extra)
	{
		pb_loading.setVisibility(View.GONE);
		toast("视频播放失败");
	}

	@Override
	public void onInfo(int what, int extra)
	{
		if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START)
		{
			pb_loading.setVisibility(View.VISIBLE);
		}
		else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END)
		{
			pb_loading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onToggleController()
	{
		if (ll_controller.getVisibility() == View.VISIBLE)
		{
			handler.removeCallbacks(controller_hider);
			ll_controller.setVisibility(View.GONE);
		}
		else
		{
			onShowController(true);
		}
	}

	@Override
	public void onShowController(boolean auto_hide)
	{
		ll_controller.setVisibility(View.VISIBLE);
		handler.removeCallbacks(controller_hider);
		if (auto_hide)
		{
			handler.postDelayed(controller_hider, CONTROLLER_HIDE_DELAY);
		}
	}
}
