/*
 * Records microphone audio as 16 kHz mono 16-bit PCM into a per-name file and converts it to WAV
 * on stop. startRecord opens the AudioRecord and starts a background thread that appends buffers
 * to the .pcm file while the volatile recording flag stays true. pauseRecord clears the flag and
 * stops capture, so a later startRecord appends to the same file. stopRecord pauses, releases the
 * recorder, then writes the .wav as a 44-byte header followed by the PCM bytes. reRecord instead
 * deletes both files.
 */
package com.valvifen.android.resource.utility;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cc.zuv.android.fileio.FileIoUtil;

import io.github.changjiashuai.library.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 录音 : 以 PCM 录制到 cache/audios/&lt;name&gt;.pcm (暂停后继续录制时追加), 停止时转为同名 .wav
 */
public class AudioRecordUtils {

    private static final Logger logger = LoggerFactory.getLogger(AudioRecordUtils.class);

    /**
     * These three values must match the WAV header written in pcmToWav, which assumes mono audio
     * at 16 bits per sample.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private String pcmPath;
    private String wavPath;
    private int bufferSize;
    private AudioRecord audioRecord;
    /**
     * Shared between the caller's thread and the writer thread; it is volatile so the writer loop
     * sees the change made by pauseRecord.
     */
    private volatile boolean recording;

    public AudioRecordUtils(Activity activity, Context context, String fileName) {
        // Files go under cache/audios in the app's external storage, and the folder is created if
        // it is missing.
        File dir = Storage.ExternalStorage.getFilesDir(context, "/cache/audios");
        FileIoUtil.makeFolder(dir.getPath());
        this.pcmPath = dir.getPath() + File.separator + fileName + ".pcm";
        this.wavPath = dir.getPath() + File.separator + fileName + ".wav";
        // The smallest buffer the device accepts for this format; the writer loop also uses it as
        // its read size.
        this.bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
    }

    /** 开始或继续录音 */
    public void startRecord() {
        // A start while recording is already on does nothing, which avoids starting a second
        // writer thread.
        if (recording) {
            return;
        }
        // After a pause the recorder is kept and restarted. After stop or reRecord it has been
        // released, so a new one is created.
        if (audioRecord == null) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        }
        audioRecord.startRecording();
        // The flag is set before the thread starts so the thread's loop does not exit at once.
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeData();
            }
        }).start();
    }

    /** 暂停录音 */
    public void pauseRecord() {
        recording = false;
        // stop is called only on a recorder that is actually capturing.
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
    }

    /** 停止录音并生成 wav 文件 */
    public void stopRecord() {
        pauseRecord();
        // The recorder is released before the .pcm file is converted, and pcmToWav runs on the
        // calling thread.
        releaseAudioRecord();
        pcmToWav(pcmPath, wavPath);
    }

    /** 重新录音 : 删除已录文件 */
    public void reRecord(Context context) {
        pauseRecord();
        releaseAudioRecord();
        // Type 0 removes both the .pcm and the .wav file, so the next start begins an empty file.
        deleteAllFiles(context, 0);
    }

    public void releaseAudioRecord() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /** 删除录音文件 : type 为 0 时删除 pcm 与 wav, 1 只删 pcm, 2 只删 wav */
    public void deleteAllFiles(Context context, int type) {
        if (type == 0 || type == 1) {
            new File(pcmPath).delete();
        }
        if (type == 0 || type == 2) {
            new File(wavPath).delete();
        }
    }

    private void writeData() {
        byte[] buffer = new byte[bufferSize];
        FileOutputStream out = null;
        try {
            // Append mode lets pause and resume build up one file; it also extends any earlier
            // file of the same name.
            out = new FileOutputStream(pcmPath, true);
            // This local copy keeps the loop on the recorder it started with, even if
            // releaseAudioRecord clears the field.
            AudioRecord record = audioRecord;
            while (recording && record != null) {
                int read = record.read(buffer, 0, bufferSize);
                // Negative read results are error codes, so they are skipped.
                if (read > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | IllegalStateException e) {
            logger.error("record error : " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void pcmToWav(String inFile, String outFile) {
        File pcm = new File(inFile);
        // When nothing has been recorded yet, no WAV file is written.
        if (!pcm.exists()) {
            return;
        }
        long audioLen = pcm.length();
        // The RIFF chunk size is the 36 header bytes after this field plus the audio bytes; for
        // example, 32000 audio bytes give 32036.
        long dataLen = audioLen + 36;
        int channels = 1;
        // Bytes per second: 16 bits x 16000 Hz x 1 channel / 8 = 32000.
        long byteRate = 16L * SAMPLE_RATE * channels / 8;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(pcm);
            out = new FileOutputStream(outFile);
            out.write(wavHeader(audioLen, dataLen, SAMPLE_RATE, channels, byteRate));
            // Falls back to 4096 bytes when bufferSize is not positive, as with an error result
            // from getMinBufferSize.
            byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            logger.error("wav error : " + e.getMessage());
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds the 44-byte PCM WAV header: RIFF size at offset 4, a fmt chunk of length 16 at 16,
     * format 1 (PCM) at 20, channel count at 22, sample rate at 24, byte rate at 28, block align
     * at 32, bits per sample at 34, and the data length at 40.
     */
    private static byte[] wavHeader(long audioLen, long dataLen, long sampleRate, int channels, long byteRate) {
        byte[] h = new byte[44];
        h[0] = 'R'; h[1] = 'I'; h[2] = 'F'; h[3] = 'F';
        putInt(h, 4, dataLen);
        h[8] = 'W'; h[9] = 'A'; h[10] = 'V'; h[11] = 'E';
        h[12] = 'f'; h[13] = 'm'; h[14] = 't'; h[15] = ' ';
        putInt(h, 16, 16);
        h[20] = 1; h[21] = 0;
        h[22] = (byte) channels; h[23] = 0;
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        // Block align is the number of bytes per sample frame: 1 x 16 / 8 = 2.
        h[32] = (byte) (channels * 16 / 8); h[33] = 0;
        h[34] = 16; h[35] = 0;
        h[36] = 'd'; h[37] = 'a'; h[38] = 't'; h[39] = 'a';
        putInt(h, 40, audioLen);
        return h;
    }

    /**
     * Writes the low 32 bits of the value in little-endian order; for example, 16000 (0x3E80)
     * becomes 0x80, 0x3E, 0x00, 0x00.
     */
    private static void putInt(byte[] h, int pos, long value) {
        h[pos] = (byte) (value & 0xff);
        h[pos + 1] = (byte) ((value >> 8) & 0xff);
        h[pos + 2] = (byte) ((value >> 16) & 0xff);
        h[pos + 3] = (byte) ((value >> 24) & 0xff);
    }
}
