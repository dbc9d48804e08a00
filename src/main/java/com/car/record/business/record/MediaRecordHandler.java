/*
 * Drives one recording session for the fragment. openCamera starts the preview, then closeCamera
 * builds a MediaRecorder that writes to a new media file and starts a SoundStatusTimer.
 * stopRecording tears the recorder down and saves the video's end time. A non-null mediaRecorder
 * is the shared recording flag that isRecording, getVideo and the fragment's UI refresh read. Both
 * starting and stopping call fragment.startRecording to redraw the recording UI. The wake lock is
 * taken when the camera opens and released on stop.
 */
package com.car.record.business.record;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Pair;
import android.view.TextureView;

import com.baidu.location.BDLocation;
import com.car.record.MainActivity;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.VideoPo;
import com.car.record.business.record.media.CameraHelper;
import com.car.record.business.record.media.SoundStatusTimer;
import com.car.record.business.record.media.VideoUtils;
import com.car.record.framework.data.DataTask;
import com.car.record.framework.logging.Log;
import com.car.record.support.util.DialogUtil;
import com.car.record.support.util.SDCardPathUtil;
import com.car.record.support.util.ToastUtil;
import com.car.record.support.util.WakeLocker;

import java.io.File;
import java.io.FileOutputStream;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.Utils;

public class MediaRecordHandler extends BaseMediaRecordHandler implements TextureView.SurfaceTextureListener, SoundStatusTimer.TackPictureFrmoView {

    /**
     * Supplies the activity and last location, and receives the fragment.startRecording calls that
     * redraw the recording UI.
     */
    BaseMediaRecordFragment fragment;
    /**
     * A new timer is created for each recording once mediaRecorder.start succeeds, and
     * stopRecording stops it.
     */
    private SoundStatusTimer soundTimer;

    public MediaRecordHandler(TextureView preview, BaseMediaRecordFragment fragment) {
        super(preview);
        this.fragment = fragment;
    }

    /**
     * Acts only once the wake lock is no longer held. A running recording is then stopped. If any
     * events were saved for its video, VideoUtils.processVideo runs over them, newest first, and a
     * toast reports completion. With no events, the cursor is closed and nothing else happens.
     */
    public void updatePreviewMatrix() {
        if (!WakeLocker.isHeld(fragment.getActivity())) {
            if (isRecording()) {
                stopRecording();
                // Reads video.id after stopRecording, which nulls only mediaRecorder, so the
                // just-finished video is still in the field.
                CursorList<EventStatusPo> eventStatusPoLocks = Query.many(EventStatusPo.class, "select * from " + Utils
                        .getTableName(EventStatusPo.class)
                        + " where video_id=" + video.id + " order by time desc").get();
                if (eventStatusPoLocks.count() > 0) {
                    VideoUtils.processVideo(video, eventStatusPoLocks, new Runnable() {
                        @Override
                        public void run() {
                            fragment.showToast("视频处理完成");
                        }
                    });
                } else {
                    eventStatusPoLocks.close();
                }
            }
        }
    }

    public void updateInvertedMatrix() {
        if (cameraController != null) {
            Log.d("onResume cameraController != null");
        }
    }

    @Override
    public void startRecording() {
        fragment.startRecording();
    }

    @Override
    public Pair<Integer, Integer> consumeFocusPoint() {
        // Hands out a pending focus point once: clearing focusPending makes a second call before
        // the next tap return null. Null is also returned when there is no camera controller.
        if (cameraController != null && focusPending) {
            focusPending = false;
            return new Pair<>(focusX, focusY);
        }

        return null;
    }

    @Override
    public VideoPo getVideo() {
        // Tied to mediaRecorder rather than to video, so a stopped or failed recording reports no
        // video even though the field still holds it.
        return mediaRecorder == null ? null : video;
    }

    @Override
    public BDLocation getLocation() {
        return fragment.lastLocation;
    }

    /**
     * Writes the current preview frame into the picture folder, for the sound timer's events.
     */
    @Override
    public String getPicturePath() {
        // Returns null when the picture folder can't be created or writing fails; otherwise it
        // returns the path of a PNG named by System.currentTimeMillis().
        try {
            File path = new File(SDCardPathUtil.getPicPath());
            if (path.exists() || path.mkdirs()) {
                File photo = new File(path, System.currentTimeMillis() + ".png");
                FileOutputStream fos = new FileOutputStream(photo);
                textureView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                return photo.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The frame is grabbed in onStart, before the fragment's task runs. It is written to disk only
     * when the response arrives, and err is not checked. If no frame was taken, the event's
     * picture field is left unchanged.
     */
    public void captureEventPicture(final EventStatusPo event) {
        fragment.withListener(new DataTask.DataTaskListener() {
            Bitmap screenshot;

            @Override
            public void onStart(DataTask task) {
                if (!((Activity) textureView.getContext()).isFinishing() || !isRecording()) {
                    screenshot = textureView.getBitmap();
                }
            }

            @Override
            public void onResponse(int requestID, String err, DataTask task) {
                if (screenshot != null) {
                    try {
                        File path = new File(SDCardPathUtil.getPicPath());
                        if (path.exists() || path.mkdirs()) {
                            File photo = new File(path, System.currentTimeMillis() + ".png");
                            FileOutputStream fos = new FileOutputStream(photo);
                            screenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                            // The path is stored only after the stream is closed, so it points at
                            // a complete PNG.
                            event.picture = photo.getPath();
                            event.save();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).execute();
    }

    @Override
    public boolean isRecording() {
        // This reference is the only recording flag: closeCamera sets it before prepare, and
        // stopRecording and the failure path set it back to null.
        return mediaRecorder != null;
    }

    /**
     * The preview starts before closeCamera creates the recorder. The wake lock is taken even when
     * closeCamera returns early because no media file was available.
     */
    public void openCamera() {
        ((MainActivity) fragment.getActivity()).updateCaptureLabel(true);
        startPreview();
        closeCamera();
        WakeLocker.acquire(fragment.getActivity());
    }

    @Override
    public void stopRecording() {
        // With no recorder, only the label, UI refresh and wake-lock release below run.
        if (mediaRecorder != null) {
            soundTimer.stop();
            try {
                // Listeners are detached before stop so no further info or error callbacks reach
                // the UI thread for this recorder.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                // 在某些情况下调用stop会抛出RuntimeException
                mediaRecorder.stop();
                // endTime is saved only when stop succeeds; if stop throws, this call stores no
                // end time.
                video.endTime = System.currentTimeMillis();
                video.save();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            Log.d("reset video_recorder");
            // reset and release run whether or not stop threw, so the recorder is always freed and
            // the flag cleared.
            mediaRecorder.reset();
            Log.d("release video_recorder");
            mediaRecorder.release();

            mediaRecorder = null;
        }

        ((MainActivity) fragment.getActivity()).updateCaptureLabel(false);
        // With mediaRecorder now null, this refresh hides the timer and unselects the capture
        // button.
        fragment.startRecording();
        WakeLocker.release();
    }

    private void onRecorderInfo(int what, int extra) {
    }

    final void onRecorderError(int what, int extra) {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeCamera() {
        File file;
        // When no file can be created, no recorder is made, so isRecording stays false.
        if ((file = CameraHelper.createMediaFile(2)) == null) {
            ToastUtil.showToast(fragment.getActivity(), "存储位置不可用,请选其它目录");
            return;
        }

        mediaRecorder = new MediaRecorder();
        cameraController.prepareRecording();
        Log.d("set video listeners");
        // Both listeners forward to the UI thread through the activity that owns the TextureView.
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, final int what, final int extra) {
                Log.d("MediaRecorder info: " + what + " extra: " + extra);
                ((Activity) textureView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRecorderInfo(what, extra);
                    }
                });
            }
        });

        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, final int what, final int extra) {
                ((Activity) textureView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRecorderError(what, extra);
                    }
                });
            }
        });


        cameraController.setRecorder(mediaRecorder);
        // Sources must be set before setProfile, which sets the output format and encoders, and
        // setOutputFile must come after it. MediaRecorder throws IllegalStateException when this
        // order is broken.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(camcorderProfile);

        // Not saved here; the first save happens when a location is attached or when stopRecording
        // records the end time.
        video = new VideoPo();
        video.path = file.toString();
        mediaRecorder.setOutputFile(video.path);

        try {

            mediaRecorder.prepare();

            cameraController.onRecorderPrepared(mediaRecorder);

            mediaRecorder.start();
            // The fragment compares this startTime with the clock to split recordings after 30
            // minutes.
            video.startTime = System.currentTimeMillis();
            soundTimer = new SoundStatusTimer(this, textureView, mediaRecorder);
            soundTimer.start();
            // Retries a few times until a location is available, then stores it with the video
            textureView.postDelayed(new Runnable() {
                private int retries = 0;

                @Override
                public void run() {
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && isRecording()) {
                        if (fragment.lastLocation == null) {
                            if (retries <= 2) {
                                textureView.postDelayed(this, 2 * 1000);
                                retries++;
                            } else {
                                DialogUtil.createDialog(fragment.getActivity(), null, "手机无法联网,无法使用抓拍功能", null, null, "取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                            return;
                        }
                        video.street = fragment.lastLocation.getStreet();
                        video.city = fragment.lastLocation.getCity();
                        video.latitude = fragment.lastLocation.getLatitude();
                        video.lontitude = fragment.lastLocation.getLongitude();
                        video.save();
                        focusCenter();
                    }
                }
            }, 2 * 1000);

        } catch (Exception e) {
            Log.e("failed to save video");
            e.printStackTrace();
            // A failure in prepare or start frees the recorder and clears the flag, so the session
            // counts as not recording and the unsaved VideoPo is dropped.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }

    }
}
