/*
 * Runs a voice-recording screen as a small state machine held in status. The record and play
 * buttons both go through handleRecord, which starts, pauses and resumes recording through
 * AudioRecordUtils and then plays the finished WAV file through Player. A Runnable posted on
 * handler every 100 ms counts voiceLength while recording and stops the recording at five minutes.
 * In the last 30 seconds it also sends COUNTDOWN messages to timerHandler, whose listener shows
 * the seconds left. The finish button first stops recording; a second press returns the WAV path
 * as the "audiopath" extra with RESULT_OK.
 */
package com.valvifen.android.resource.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.view.FlickerTextView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.AudioRecordUtils;
import com.valvifen.android.resource.utility.Player;
import com.valvifen.android.resource.utility.PlayerCallback;
import com.valvifen.android.resource.utility.PlayerTimeUtils;

import io.github.changjiashuai.library.Storage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CResourceSoundRecordActivity extends CBaseCommonActivity {
    private static final Logger logger = LoggerFactory.getLogger(CResourceSoundRecordActivity.class);
    //点击录制声音的状态
    private int status = 0;
    //状态常量
    private static final int STATUS_PREPARE = 0;    //开始录制
    private static final int STATUS_RECORDING = 1;  //正在录制
    private static final int STATUS_PAUSE = 2;      //录制暂停
    private static final int STATUS_PLAY_PREPARE = 3;      //准备播放
    private static final int STATUS_PLAY_PLAYING = 4;      //正在播放
    private static final int STATUS_PLAY_PAUSE = 5;         //播放暂停
    /**
     * Message code for the remaining-seconds hint: timing() sends it, and handlerListener matches
     * it in handleMessage.
     */
    private static final int COUNTDOWN = 1638;
    /**
     * Set only when stopOtherPlayer found other audio active, so that ResumeOtherPlayer sends its
     * toggle broadcast once and only in that case.
     */
    private boolean mOtherPlaying = false;
    private AudioManager vAudioManager;
    AlertDialog.Builder dialog;
    //最大录音时间
    private static final int MAX_LENGTH = 1000 * 60 * 5;

    //录音时长
    private static int voiceLength;
    //是否已经录制完毕，停掉录制跳转界面上传音频
    private boolean isRecordOver = false;
    //录音名称
    private String audioRecordFileName;
    /**
     * The pending timer tick. pauseAudioRecord removes it from handler and clears it, so the next
     * timing() call starts a fresh tick.
     */
    private Runnable runnable;
    /**
     * Bound to the thread that creates the activity, so each tick can update tv_record_time
     * directly.
     */
    private Handler handler = new Handler();
    /**
     * Created in rend with the seek bar and elapsed-time view; it reports prepare and completion
     * through m_PlayerCallBack.
     */
    private Player player;
    private TitleBar tb_record_title;
    private TextView bt_record_sound, bt_player_sound, bt_record_over, bt_record_rerecord;
    private TextView tv_record_time, tv_player_time, tv_record_hint, tv_player_length;
    private SeekBar sb_record_player;
    private FlickerTextView ftv_record_rec;
    /**
     * Created in rend with the timestamp file name; the start, pause, stop, reRecord and delete
     * calls all go through it.
     */
    private AudioRecordUtils mRecordUtils;

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_resource_soundrecord;
    }

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        // stopOtherPlayer uses this to check whether other audio is playing.
        this.vAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

    }

    @Override
    public void find() {
        tb_record_title = (TitleBar) getView(R.id.title_bar);
        bt_record_sound = (TextView) getView(R.id.bt_record_sound);
        bt_player_sound = (TextView) getView(R.id.bt_player_sound);
        bt_record_over = (TextView) getView(R.id.bt_record_over);
        bt_record_rerecord = (TextView) getView(R.id.bt_record_rerecord);
        tv_record_time = (TextView) getView(R.id.tv_record_time);
        tv_player_time = (TextView) getView(R.id.tv_player_time);
        tv_record_hint = (TextView) getView(R.id.tv_record_hint);
        tv_player_length = (TextView) getView(R.id.tv_player_length);
        sb_record_player = (SeekBar) getView(R.id.sb_record_player);
        ftv_record_rec = (FlickerTextView) getView(R.id.ftv_record_rec);
    }

    @Override
    public void bind() {
        bt_record_sound.setOnClickListener(onClickListener);
        bt_player_sound.setOnClickListener(onClickListener);
        bt_record_over.setOnClickListener(onClickListener);
        bt_record_rerecord.setOnClickListener(onClickListener);
        sb_record_player.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        // The play button stays unclickable until showListen enables it, after recording has
        // stopped.
        bt_player_sound.setClickable(false);
        // COUNTDOWN messages posted by timing() arrive here and are passed to handlerListener.
        timerHandler = new ViewRenderCommonActivity.SafeHandler(_container_, handlerListener);
    }

    @Override
    public void rend() {
        tb_record_title.setVisibility(View.VISIBLE, View.GONE);
        tb_record_title.setTitleText(R.string.record);
        tb_record_title.setBtnLeftImage(R.mipmap.public_title_back);
        tb_record_title.setBtnLeftOnclickListener(onClickListener);

        //声音文件名以当前时间

        audioRecordFileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA).format(new Date(System.currentTimeMillis()));

        //初始化录音
        mRecordUtils = new AudioRecordUtils(_container_, this, audioRecordFileName);
        // rend creates both mRecordUtils and player, so handleRecord and the other handlers that
        // use them rely on rend having run first.
        player = new Player(sb_record_player, tv_player_time);
        player.setMyPlayerCallback(m_PlayerCallBack);

    }

    @Override
    public void post() {

    }

    @Override
    protected void onStop() {
        // Leaving the foreground pauses any recording or playback and resumes music that this
        // screen paused, but it does not finish the activity.
        super.onStop();
        ResumeOtherPlayer();
        closeActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back is always consumed. Current recording or playback is paused before the discard
        // prompt, and the activity finishes only if the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            showCancelDialog();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /***
     * 获取wav文件路径
     *
     * @return 带文件名的全路径
     */
    private String getWAVFilePath(Context context, String audioRecordFileName) {
        // Returns a path under the app's external files directory in /cache/audios, named after
        // the recording with .wav appended. The folder is made on every call, so the directory
        // exists before recording writes to it or playback reads from it.
        File audiofile = Storage.ExternalStorage.getFilesDir(context, "/cache/audios");
        FileIoUtil.makeFolder(audiofile.getPath());
        return audiofile.getPath() + File.separator + audioRecordFileName + ".wav";
    }

    /***
     * 获取pcm文件路径
     *
     * @return 带文件名的全路径
     */
    private String getPCMFilePath(Context context, String audioRecordFileName) {
        // Same directory and base name as the WAV path; only the extension differs.
        File audiofile = Storage.ExternalStorage.getFilesDir(context, "/cache/audios");
        FileIoUtil.makeFolder(audiofile.getPath());
        return audiofile.getPath() + File.separator + audioRecordFileName + ".pcm";
    }

    private void closeActivity() {
        // Statuses above STATUS_PLAY_PREPARE are the two playback states, so playback is paused
        // whether it is playing or already paused. An active recording is then paused the same way
        // the record button pauses it.
        if (status > STATUS_PLAY_PREPARE) {
            player.pause();
            bt_player_sound.setBackgroundResource(R.mipmap.icon_player_start);
            status = STATUS_PLAY_PAUSE;
            sb_record_player.setEnabled(false);
        }
        if (status == STATUS_RECORDING) {
            pauseAudioRecord();
            bt_record_sound.setBackgroundResource(R.mipmap.icon_record_start);
            status = STATUS_PAUSE;
            bt_record_rerecord.setVisibility(View.VISIBLE);
            bt_record_over.setVisibility(View.VISIBLE);
            if (ftv_record_rec.getVisibility() == View.VISIBLE) {
                ftv_record_rec.setVisibility(View.INVISIBLE);
            }
        }
    }

    /***
     * 退出时，如果没有保存，与用户确认是否退出
     */
    private void showCancelDialog() {
        dialog = new AlertDialog.Builder(_container_);
        dialog.setMessage(getString(R.string.record_cancel_hint));
        dialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming deletes the recording files and releases the recorder, then finishes
                // without setting a result, so the caller receives no audio path.
                mRecordUtils.deleteAllFiles(CResourceSoundRecordActivity.this, 0);
                // 回收录音资源
                if (mRecordUtils != null) {
                    mRecordUtils.releaseAudioRecord();
                }
                dialog.cancel();
                finish();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining only dismisses the dialog; the recording or playback stays paused.
                dialog.cancel();
            }
        });
        dialog.create().show();
    }

    private void showListen() {
        bt_player_sound.setClickable(true);
        bt_player_sound.setBackgroundResource(R.mipmap.icon_player_start);
        bt_record_over.setBackgroundResource(R.mipmap.icon_player_save);
        // voiceLength now holds the full recorded length, so both the record timer and the
        // player's total show it.
        tv_record_time.setText(PlayerTimeUtils.convertMilliSecondToMinute2(voiceLength));
        tv_player_length.setText(PlayerTimeUtils.convertMilliSecondToMinute2(voiceLength));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated taps are dropped before any state changes.
            if (PlayerTimeUtils.isFastDoubleClick(v)) {
                return;
            }
            switch (v.getId()) {
                case R.id.title_left_btn:
                    closeActivity();
                    showCancelDialog();
                    break;
                case R.id.bt_record_sound:
                    handleRecord();
                    break;
                // Both buttons go through handleRecord, and status alone decides whether a tap
                // records or plays. The record button is made unclickable once recording stops.
                case R.id.bt_player_sound:
                    handleRecord();
                    break;
                case R.id.bt_record_over://停止录音 到这里的时候 不论有没有进行播放操作  这里保证点击完都是播放状态
                    // The first press stops recording and switches to playback. The second press,
                    // with isRecordOver set, returns the file and closes the screen.
                    if (!isRecordOver) {
                        stopAudioRecord();
                        isRecordOver = true;
                        break;
                    }
                    //关闭界面 传值
                    isRecordOver = false;
                    Intent intent = new Intent();
                    // The caller receives the full WAV path under the "audiopath" key.
                    intent.putExtra("audiopath", getWAVFilePath(CResourceSoundRecordActivity.this, audioRecordFileName));
                    CResourceSoundRecordActivity.this.setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.bt_record_rerecord:
                    resetAudioRecord();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 录音控制逻辑
     */
    public void handleRecord() {
        // Recording cycles PREPARE → RECORDING ↔ PAUSE. Only stopAudioRecord moves it to
        // PLAY_PREPARE. From there playback cycles PLAY_PLAYING ↔ PLAY_PAUSE, and completion
        // returns it to PLAY_PREPARE.
        switch (status) {
            case STATUS_PREPARE:
                //开始录音
                stopOtherPlayer();
                mRecordUtils.startRecord();
                bt_record_sound.setBackgroundResource(R.mipmap.icon_record_pause);
                status = STATUS_RECORDING;
                // voiceLength is reset only on the first start, so resuming from STATUS_PAUSE
                // keeps counting from where it stopped.
                voiceLength = 0;
                // Each start or resume schedules a new tick, because pausing removed the previous
                // one.
                timing();
                if (ftv_record_rec.getVisibility() == View.INVISIBLE) {
                    ftv_record_rec.setVisibility(View.VISIBLE);
                }
                break;

            case STATUS_RECORDING:
                //暂停录音
                pauseAudioRecord();
                bt_record_sound.setBackgroundResource(R.mipmap.icon_record_start);
                status = STATUS_PAUSE;
                bt_record_rerecord.setVisibility(View.VISIBLE);
                bt_record_over.setVisibility(View.VISIBLE);
                if (ftv_record_rec.getVisibility() == View.VISIBLE) {
                    ftv_record_rec.setVisibility(View.INVISIBLE);
                }
                break;

            case STATUS_PAUSE:
                //继续录音
                stopOtherPlayer();
                mRecordUtils.startRecord();
                bt_record_sound.setBackgroundResource(R.mipmap.icon_record_pause);
                status = STATUS_RECORDING;
                if (ftv_record_rec.getVisibility() == View.INVISIBLE) {
                    ftv_record_rec.setVisibility(View.VISIBLE);
                }
                timing();
                break;

            case STATUS_PLAY_PREPARE:
                //播放录音
                stopOtherPlayer();
                bt_player_sound.setBackgroundResource(R.mipmap.icon_player_pause);
                // PLAY_PREPARE is reached after stopping and after each completed playback, so
                // this branch reloads the file with playUrl and plays from the start; PLAY_PAUSE
                // resumes with play() instead.
                player.playUrl(getWAVFilePath(CResourceSoundRecordActivity.this, audioRecordFileName));
                status = STATUS_PLAY_PLAYING;
                sb_record_player.setEnabled(true);
                break;

            case STATUS_PLAY_PLAYING:
                //暂停播放
                player.pause();
                bt_player_sound.setBackgroundResource(R.mipmap.icon_player_start);
                status = STATUS_PLAY_PAUSE;
                sb_record_player.setEnabled(false);
                break;

            case STATUS_PLAY_PAUSE:
                //继续播放
                stopOtherPlayer();
                player.play();
                bt_player_sound.setBackgroundResource(R.mipmap.icon_player_pause);
                status = STATUS_PLAY_PLAYING;
                sb_record_player.setEnabled(true);
                break;
        }
    }

    /**
     * 暂停录制声音
     */
    public void pauseAudioRecord() {
        mRecordUtils.pauseRecord();
        // Removing the tick stops voiceLength from advancing while paused.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }

    /**
     * 停止录制声音
     */
    public void stopAudioRecord() {
        // The tick is cancelled and the recorder paused before stopRecord ends it. Setting
        // PLAY_PREPARE makes the next handleRecord call play the file.
        pauseAudioRecord();
        mRecordUtils.stopRecord();
        status = STATUS_PLAY_PREPARE;
        bt_record_sound.setBackgroundResource(R.mipmap.icon_record_noclick);
        bt_record_sound.setClickable(false);
        showListen();
        if (ftv_record_rec.getVisibility() == View.VISIBLE) {
            ftv_record_rec.setVisibility(View.INVISIBLE);
        }
        isRecordOver = true;
        bt_record_rerecord.setVisibility(View.VISIBLE);
        bt_record_over.setBackgroundResource(R.mipmap.icon_player_save);
        bt_record_over.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    public void resetAudioRecord() {
        // Stops playback, cancels the tick and calls reRecord, then returns every control, flag
        // and time display to its starting state. The next record press therefore takes the
        // STATUS_PREPARE branch with voiceLength at zero.
        player.stop();
        pauseAudioRecord();
        mRecordUtils.reRecord(this);
        status = STATUS_PREPARE;
        voiceLength = 0;
        tv_record_time.setTextColor(Color.BLACK);
        tv_record_time.setText(PlayerTimeUtils.convertMilliSecondToMinute2(voiceLength));
        bt_record_sound.setBackgroundResource(R.mipmap.icon_record_start);
        bt_record_sound.setClickable(true);
        bt_player_sound.setBackgroundResource(R.mipmap.icon_player_noclick);
        bt_player_sound.setClickable(false);
        bt_record_over.setBackgroundResource(R.mipmap.icon_record_over);
        bt_record_over.setVisibility(View.GONE);
        bt_record_rerecord.setVisibility(View.GONE);
        isRecordOver = false;
        sb_record_player.setProgress(0);
        tv_player_time.setText("00:00");
        tv_player_length.setText("00:00");
        sb_record_player.setEnabled(false);
        if (ftv_record_rec.getVisibility() == View.VISIBLE) {
            ftv_record_rec.setVisibility(View.INVISIBLE);
        }
        if (tv_record_hint.getVisibility() == View.VISIBLE) {
            tv_record_hint.setVisibility(View.INVISIBLE);
        }
    }

    private void stopOtherPlayer() {
        // Only when other audio is active is the toggle-pause broadcast sent. mOtherPlaying
        // records that, so ResumeOtherPlayer later sends the same toggle to resume it.
        final boolean vIsActive = vAudioManager.isMusicActive();
        if (vIsActive) {
            mOtherPlaying = true;
            final Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "togglepause");
            sendBroadcast(i);
        }
    }

    private void ResumeOtherPlayer() {
        if (mOtherPlaying) {
            mOtherPlaying = false;
            final Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "togglepause");
            sendBroadcast(i);
        }
    }

    /***
     * 录音时间
     */
    private void timing() {
        runnable = new Runnable() {
            @Override
            public void run() {
                logger.info("[status]:" + status);
                // Enters the warning window at 270000 ms, 30 seconds before MAX_LENGTH. Example:
                // at voiceLength 270100 the seconds round up to 271, so the hint shows 300 − 271 =
                // 29.
                if (voiceLength >= MAX_LENGTH - 30 * 1000) {
                    //提醒停止录音
                    int voclength = 0;
                    if (voiceLength % 1000 > 0) {
                        voclength = voiceLength / 1000 + 1;
                    } else {
                        voclength = voiceLength / 1000;
                    }
                    // The 300 is MAX_LENGTH (300000 ms) in seconds. The result is clamped so the
                    // hint never goes below zero.
                    int voclengt = 300 - voclength >= 0 ? 300 - voclength : 0;
                    timerHandler.obtainMessage(COUNTDOWN, voclengt).sendToTarget();
                }
                // At 300000 ms recording stops on its own, and the tick is not rescheduled.
                if (voiceLength >= MAX_LENGTH) {
                    stopAudioRecord();
                } else if (status == STATUS_RECORDING) {
                    // Each tick adds a fixed 100 ms, so voiceLength counts ticks rather than
                    // measuring elapsed clock time.
                    voiceLength += 100;
                    tv_record_time.setText(PlayerTimeUtils.convertMilliSecondToMinute2(voiceLength));
                    logger.info("[time]:" + PlayerTimeUtils.convertMilliSecondToMinute2(voiceLength));
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.postDelayed(runnable, 100);
    }

    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

        /**
         * Target playback position in milliseconds, computed while dragging and applied when the
         * touch ends.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (player != null && player.mediaPlayer != null) {
                // Scales the bar position to milliseconds. Example: progress 50 on a max of 100
                // with an 8000 ms duration gives 4000 ms.
                this.progress = progress * player.mediaPlayer.getDuration()
                        / seekBar.getMax();
                tv_player_time.setText(PlayerTimeUtils.convertMilliSecondToMinute2(player.currentPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching the bar pauses playback, so the position does not move while the user
            // drags.
            if (player != null) {
                player.pause();
                bt_player_sound.setBackgroundResource(R.mipmap.icon_player_start);
                status = STATUS_PLAY_PAUSE;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player.mediaPlayer != null) {
                // Seeks to the position computed in onProgressChanged, then resumes playback and
                // marks it as playing.
                player.mediaPlayer.seekTo(progress);
                player.play();
                bt_player_sound.setBackgroundResource(R.mipmap.icon_player_pause);
                status = STATUS_PLAY_PLAYING;
            }

        }

    }

    private PlayerCallback m_PlayerCallBack = new PlayerCallback() {

        @Override
        public void onPrepared() {
            sb_record_player.setEnabled(true);
        }

        @Override
        public void onCompletion() {
            // Returning to PLAY_PREPARE makes the next play press reload the file from the start.
            status = STATUS_PLAY_PREPARE;
            sb_record_player.setProgress(0);
            tv_player_time.setText("00:00");
            bt_player_sound.setBackgroundResource(R.mipmap.icon_player_start);
            sb_record_player.setEnabled(false);
        }
    };

    private ViewRenderCommonActivity.SafeHandler timerHandler;
    private ViewRenderHandlerListener handlerListener = new ViewRenderHandlerListener() {

        @Override
        public void handleMessage(Message msg) {
            // For COUNTDOWN, the hint is made visible and shows the remaining seconds carried in
            // msg.obj as an Integer.
            if (msg != null) {
                switch (msg.what) {
                    case COUNTDOWN:
                        if (msg.obj != null) {
                            if (tv_record_hint.getVisibility() == View.INVISIBLE) {
                                tv_record_hint.setVisibility(View.VISIBLE);
                            }
                            int countdown = (Integer) msg.obj;
                            tv_record_hint.setText("您还可以录制" + countdown + "秒");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
