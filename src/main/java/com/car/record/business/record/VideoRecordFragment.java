/*
 * Shows recording status and turns proximity signals or clip-button taps into saved capture
 * events. startRecording works as a once-per-second UI tick: it redraws the focus marker, elapsed
 * time, free space and capture button, then reposts itself through refreshRunnable. It also clicks
 * the capture button twice after 30 minutes of recording. ProximityChangedListener beeps and saves
 * an EventStatusPo for the current video when a near signal arrives while recording and no beep is
 * playing. The beep player is built in onActivityCreated and released in onDestroy.
 */
package com.car.record.business.record;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import butterknife.OnClick;

import com.car.record.R;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.VideoPo;
import com.car.record.framework.logging.Log;
import com.car.record.support.util.SDCardPathUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class VideoRecordFragment extends BaseMediaRecordFragment {
    /**
     * Keeps one decimal and at least one integer digit: 12.34 shows as "12.3" and 0.5 as "0.5".
     */
    protected DecimalFormat decimalFormat = new DecimalFormat("#0.0");

    private Runnable refreshRunnable;
    private ProximityChangedListener proximityListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        proximityListener = new ProximityChangedListener();
        refreshRunnable = new Runnable() {
            // Held weakly so a pending tick doesn't keep a destroyed activity alive; once the
            // activity is collected, the tick ends without rescheduling.
            private final WeakReference<Context> weakActivity = new WeakReference<>(getActivity());

            @Override
            public void run() {
                if (weakActivity.get() != null) {
                    startRecording();
                }
            }
        };

        // Before recording, free space is read for the save path; while recording, startRecording
        // reads it for the current video's path instead.
        String length = String.format("可用: %s GB", decimalFormat.format(SDCardPathUtil.getAvailableSpaceGb(SDCardPathUtil.getSavePath())));
        freeSizeView.setText(length);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mediaPlayer is null when the beep failed to load, and then nothing is released.
        if (proximityListener != null && proximityListener.mediaPlayer != null) {
            proximityListener.mediaPlayer.release();
        }
    }

    @Override
    public void onProximityChanged(boolean isNearPhone) {
        proximityListener.setNearPhone(isNearPhone);
    }

    @OnClick(R.id.clipVideoButton)
    void clipVideoButton() {
        if (isRecording()) {
            proximityListener.setNearPhone(true);
        } else {
            showToast("还未开始录制视频");
        }
    }

    @Override
    public void startRecording() {
        // Returning here also ends the refresh loop, since nothing is reposted while the fragment
        // is hidden or the activity is gone.
        if (getActivity() == null || getActivity().isFinishing() || !isVisible()) {
            return;
        }

        // Removing first keeps at most one pending tick when this runs from several places, such
        // as the record handler's start and stop.
        mTextView.removeCallbacks(refreshRunnable);

        Pair<Integer, Integer> focusPoint = consumeFocusPoint();
        if (focusPoint != null) {
            autoFocusView.setVisibility(View.VISIBLE);
            // Centres the marker on the point: a point at (400, 300) with a 100×100 marker puts
            // its corner at (350, 250).
            autoFocusView.setX(focusPoint.first - autoFocusView.getWidth() / 2);
            autoFocusView.setY(focusPoint.second - autoFocusView.getHeight() / 2);
        } else {
            autoFocusView.setVisibility(View.INVISIBLE);
        }

        if (isRecording()) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(getRecordTimeText());
            String length = String.format("可用: %s GB", decimalFormat.format(SDCardPathUtil.getAvailableSpaceGb(getCurrentVideo().path)));
            freeSizeView.setText(length);
            captureButton.setSelected(true);

            // Restart recording into a new file after 30 minutes
            if (System.currentTimeMillis() - recordHandler.getVideo().startTime > 1800000L) {
                // The button is clicked twice, 800 ms apart, and this branch returns without
                // reposting the tick.
                captureButton.performClick();
                captureButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        captureButton.performClick();
                    }
                }, 800);
                return;
            }
        } else {
            autoFocusView.setVisibility(View.INVISIBLE);
            timeView.setVisibility(View.INVISIBLE);
            captureButton.setSelected(false);
        }

        // The next refresh comes in one second; only the early return or the 30-minute branch
        // stops reposting.
        mTextView.postDelayed(refreshRunnable, 1000);
    }

    class ProximityChangedListener {
        private static final float BEEP_VOLUME = 0.1f;
        private MediaPlayer mediaPlayer;

        ProximityChangedListener() {
            // Volume keys then adjust the music stream the beep plays on.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);

            final AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            // On a load error mediaPlayer becomes null, which turns every later playBeepSound into
            // a toast.
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer = null;
            }
        }

        private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When the beep has finished playing, rewind to queue up another one.
                mediaPlayer.seekTo(0);
            }
        };

        public void setNearPhone(boolean valueOf) {
            boolean beepIdle = mediaPlayer == null || !mediaPlayer.isPlaying();
            Log.d("setIsNearPhone 222:" + valueOf + " " + isRecording() + " " + beepIdle);
            // While the beep is still playing, further signals are ignored, so each beep yields at
            // most one saved event. Without a beep, every signal saves one.
            if (valueOf && isRecording() && beepIdle) {
                playBeepSound();
                saveSoundEvent();
            }
        }

        private void playBeepSound() {
            if (mediaPlayer != null) {
                Log.d("playBeepSound:" + mediaPlayer.isPlaying());
                mediaPlayer.start();
                Log.d("11111");
            } else {
                showToast("mediaPlayer != null");
            }
        }

        /**
         * Location fields are filled only when a location is known; otherwise they keep their
         * defaults.
         */
        private void saveSoundEvent() {
            VideoPo video = getCurrentVideo();
            EventStatusPo eventStatusPo = new EventStatusPo();
            if (eventStatusPo == null) {
                Log.d("saveSoundEvent po == null");
                return;
            }

            if (lastLocation != null) {
                eventStatusPo.street = lastLocation.getStreet();
                eventStatusPo.city = lastLocation.getCity();
            }

            eventStatusPo.type = EventStatusPo.Type.proximity.code;
            eventStatusPo.typeDes = "抓拍";
            eventStatusPo.status = EventStatusPo.SoundStatus.threshold.code;
            eventStatusPo.statusDes = "抓拍";
            eventStatusPo.time = System.currentTimeMillis();
            if (lastLocation != null) {
                eventStatusPo.lontitude = lastLocation.getLongitude();
                eventStatusPo.latitude = lastLocation.getLatitude();
            }
            eventStatusPo.videoId = video.id;
            eventStatusPo.setVideoParams(video);

            // Saved before onEventStatusChanged, so the callback receives an event that is already
            // stored.
            eventStatusPo.save();

            VideoRecordFragment.this.onEventStatusChanged(eventStatusPo);
        }
    }
}
