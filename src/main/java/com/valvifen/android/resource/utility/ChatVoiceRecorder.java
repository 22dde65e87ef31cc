/*
 * Records microphone audio into an AMR-NB file at a path the caller gives and reports its length.
 * startRecoder rebuilds the MediaRecorder and starts it. A recording ends with either
 * stopRecorder, which keeps a non-empty file and returns whole seconds, or discardRecording, which
 * deletes the file; both release the recorder and clear is_recording. The handler passed in is
 * kept in a static field, so each new instance replaces the handler of earlier ones.
 */
package com.valvifen.android.resource.utility;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatVoiceRecorder {
	private static final Logger logger = LoggerFactory.getLogger(ChatVoiceRecorder.class);

	private MediaRecorder recorder;
	private File file;
	private long start_time;
	private long end_time;
	private static Handler handler;
	private boolean is_recording = false;

	public ChatVoiceRecorder(Handler handler) {
		ChatVoiceRecorder.handler = handler;
	}

	/***
	 * 初始化录音实体
	 */
	private void initRecorder() {
		// 如果存在，则释放
		if (recorder != null) {
			// Releasing the earlier recorder before replacing it keeps a repeated start from
			// holding two recorders at once.
			recorder.release();
			recorder = null;
		}
		// 重新new一个
		recorder = new MediaRecorder();
	}

	/***
	 * 开始录音
	 */
	public String startRecoder(String filepath) {
		try {
			initRecorder();
			// MediaRecorder needs this order: source, then output format, then encoder and audio
			// settings, then output file, prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioChannels(1); // 设置录制的音频通道数
			recorder.setAudioSamplingRate(8000); // 设置录制的音频样率
			recorder.setAudioEncodingBitRate(64); // 设置录制的音频编码比特率

			// 指定音频输出文件
			file = new File(filepath);
			recorder.setOutputFile(file.getAbsolutePath());

			recorder.prepare();
			is_recording = true;
			recorder.start();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		// On IOException the error is only logged and the start time is still set; an empty string
		// is returned unless the file already exists.
		start_time = System.currentTimeMillis();
		logger.debug("开始录音到文件：" + file.getAbsolutePath());
		return (file != null && file.exists()) ? file.getAbsolutePath() : "";
	}

	/***
	 * 取消录音，释放recorder及语音文件
	 */
	public void discardRecording() {
		if (recorder != null) {
			// Stop throws if no audio was captured yet; release and delete still run.
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				logger.error(e.getMessage(), e);
			}
			recorder.release();
			recorder = null;
			if (file != null && file.exists() && file.isFile()) {
				file.delete();
			}
			is_recording = false;
		}
	}

	/***
	 * 完成录音，返回录音时长
	 * 
	 * @return int Seconds
	 */
	public int stopRecorder() {
		// A result of -1 means the file is missing or empty (an empty one is deleted); 0 means no
		// recorder was active.
		int duration = -1;
		if (recorder != null) {
			is_recording = false;
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				logger.error(e.getMessage(), e);
			}
			recorder.release();
			recorder = null;
			if (file != null && file.exists() && file.isFile()) {
				// 没有说话
				if (file.length() == 0) {
					file.delete();
				} else {
					// Duration is wall-clock time since startRecoder, truncated, so 2999 ms gives
					// 2.
					duration = (int) ((System.currentTimeMillis() - start_time) / 1000);
					logger.debug("语音录制结束，录制时长：" + duration + "秒");
				}
			}
		} else {
			duration = 0;
		}
		return duration;
	}

	public boolean isRecording() {
		return is_recording;
	}

	public File getRecorderFile() {
		return file;
	}
}
