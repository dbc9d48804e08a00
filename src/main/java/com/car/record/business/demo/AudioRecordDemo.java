/*
 * Samples the microphone at 8000 Hz in 16-bit PCM on a background thread and logs a loudness
 * figure about ten times a second. start refuses to run while a session is active. Otherwise it
 * builds an AudioRecord and loops while recording stays true, logging 10·log10 of the mean squared
 * sample for each read. The recorder is stopped and released only after that flag is set false.
 */
package com.car.record.business.demo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecordDemo {
    private static final String TAG = "AudioRecord";
    static final int sampleRate = 8000;
    /**
     * Smallest buffer the platform accepts for this rate, channel and encoding; the same count is
     * used as the short array length and the read size.
     */
    static final int bufferSize = AudioRecord.getMinBufferSize(sampleRate,     //录音采样率
            AudioFormat.CHANNEL_IN_DEFAULT,                 //默认输入声道
            AudioFormat.ENCODING_PCM_16BIT);              //量化的精度
    AudioRecord audioRecord;

    boolean recording;
    /**
     * Used only for a timed wait that paces the loop.
     */
    Object lock = new Object();

    public void start() {
        if (recording) {
            Log.e(TAG, "还在录着呢");
        } else {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,               //声音源为麦克风
                    sampleRate,                 //录音采样率
                    AudioFormat.CHANNEL_IN_DEFAULT,                 //默认输入声道
                    AudioFormat.ENCODING_PCM_16BIT,              //量化的精度
                    bufferSize);
            if (audioRecord == null) {
                Log.e("sound", "mAudioRecord初始化失败");
            }
            // Set before the thread starts, so a second start call made during startup is refused.
            recording = true;
            new Thread(new Runnable() {
                public void run() {
                    audioRecord.startRecording();
                    short[] buffer = new short[bufferSize];
                    while (recording) {
                        int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                        long v = 0;
                        // 将 buffer 内容取出，进行平方和运算
                        for (int i = 0; i < bufferReadResult; i++) {
                            // Each square fits in an int (at most 32768², about 1.07e9) and is
                            // added to a long, so the running sum does not overflow.
                            v += buffer[i] * buffer[i];
                        }
                        // 平方和除以数据总长度，得到音量大小。
                        double mean = v / (double) bufferReadResult;
                        // Example: samples whose squares average 1,000,000 (amplitude about 1000)
                        // give mean 1e6 and volume 10·log10(1e6) = 60.
                        double volume = 10 * Math.log10(mean);
                        Log.d(TAG, "分贝值:" + volume);
                        // 大概一秒十次
                        synchronized (lock) {
                            try {
                                // Waits up to 100 ms each pass; nothing in this class notifies
                                // lock, so each wait runs its full time and gives roughly ten
                                // reads a second.
                                lock.wait(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached only after recording turns false; the recorder is released and the
                    // field nulled so start can build a new one.
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
            }).start();
        }


    }
}
