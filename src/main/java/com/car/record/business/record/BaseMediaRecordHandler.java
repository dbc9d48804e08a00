/*
 * Drives a camera preview on a TextureView and turns taps into focus areas, leaving recording
 * itself to subclasses. The surface-texture callbacks open the camera when the texture appears and
 * close it when the texture is destroyed. openCamera configures the controller, loads a camcorder
 * profile, binds the texture, starts the preview and then calls startRecording. Taps and
 * focusCenter map a view point through an inverted preview matrix into a 100x100 area in a
 * -1000..1000 space, hand it to the controller, and store the point for consumeFocusPoint to take
 * once. cameraController, camcorderProfile, previewStarted and the focus fields are shared by all
 * these steps.
 */
package com.car.record.business.record;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.car.record.business.po.VideoPo;
import com.car.record.business.record.CameraController.CameraController;
import com.car.record.business.record.CameraController.CameraController1;
import com.car.record.business.record.CameraController.CameraControllerException;
import com.car.record.business.record.CameraController.CameraControllerManager;
import com.car.record.business.record.CameraController.CameraControllerManager1;
import com.car.record.framework.logging.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMediaRecordHandler implements TextureView.SurfaceTextureListener {

    protected TextureView textureView;

    protected CameraControllerManager cameraManager = null;
    /**
     * Set in openCamera before startPreview runs, because applyPreviewFps reads its
     * videoFrameRate.
     */
    protected CamcorderProfile camcorderProfile = null;
    /**
     * Non-null from openCamera until closeCamera; touch handling, preview start and stop, and
     * matrix updates skip their work while it is null.
     */
    protected CameraController cameraController = null;
    /**
     * A non-null value is what isRecording and getVideo treat as a recording in progress.
     */
    protected MediaRecorder mediaRecorder;
    protected boolean previewStarted = false;

    //for touch tap focus
    protected Matrix previewMatrix = new Matrix();
    /**
     * Inverse of previewMatrix, refreshed on each buildFocusAreas call to map view pixels back
     * into the camera's -1000..1000 focus space.
     */
    protected Matrix invertedMatrix = new Matrix();
    protected String focusState = "";
    /**
     * Set when the controller accepts a focus area; consumeFocusPoint, stopPreview and closeCamera
     * clear it.
     */
    protected boolean focusPending = false;
    /**
     * View-pixel coordinates of the last accepted focus point, returned by consumeFocusPoint.
     */
    protected int focusX = 0;
    protected int focusY = 0;

    protected VideoPo video;

    /**
     * Registers this handler as the texture's surface listener, so the camera is opened only once
     * the texture becomes available.
     */
    public BaseMediaRecordHandler(TextureView textureView) {
        this.textureView = textureView;
        this.textureView.setSurfaceTextureListener(this);
        cameraManager = new CameraControllerManager1();

        this.textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only single-pointer touches focus; the pending flag is cleared first so a
                // rejected area leaves no stale point.
                if (cameraController != null && event.getPointerCount() == 1) {
                    focusPending = false;
                    ArrayList<CameraController.Area> areas = buildFocusAreas(event.getX(), event.getY());
                    try {
                        if (cameraController.setFocusAreas(areas)) {
                            focusPending = true;
                            focusX = ((int) event.getX());
                            focusY = ((int) event.getY());
                            // The point is stored only if the controller accepted the area, and
                            // then startRecording runs before autoFocus with af set to true.
                            startRecording();
                            autoFocus(false, true);
                            Log.debug("setOnTouchListener1111111");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Returning false leaves the event unconsumed.
                return false;
            }

        });

    }

    //画面对焦
    protected void focusCenter() {
        // Targets the point at four fifths of the width and half the height; integer division
        // floors first, so a 1081-pixel-wide view gives 1081/5*4 = 864.
        if (textureView != null) {
            ArrayList<CameraController.Area> areas = buildFocusAreas(textureView.getWidth()/5*4, textureView.getHeight()/2);
            //第一步:对焦区域(通过focusAreas)
            try {
                if (cameraController.setFocusAreas(areas)) {
                    focusPending = true;
                    focusX = textureView.getWidth()/5*4;
                    focusY = textureView.getHeight()/2;
                    //第二步:开始对焦
                    startRecording();
                    autoFocus(false, true);
                    Log.debug("setOnTouchListener1111111");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Hands out the pending point once: the first call after an accepted area returns it and
     * clears focusPending, and later calls return null until another area is accepted.
     */
    public Pair<Integer, Integer> consumeFocusPoint() {
        Pair<Integer, Integer> focusPoint = null;
        if (cameraController != null && focusPending) {
            focusPending = false;
            focusPoint = new Pair<>(focusX, focusY);
        }
        return focusPoint;
    }

    /**
     * Maps the camera's -1000..1000 space to view pixels: mirror x when isVideoRecording() is
     * true, rotate by getZoom() degrees, scale 2000 units to the view size, then move the origin
     * to the view centre.
     */
    private void updatePreviewMatrix() {
        if(cameraController!=null) {
            previewMatrix.reset();
            float tempright = textureView.getWidth();
            float tempbottom = textureView.getHeight();
            boolean is_front_facing =cameraController.isVideoRecording();

            previewMatrix.setScale(is_front_facing ? -1.0f : 1.0f, 1.0f);
            previewMatrix.postRotate(cameraController.getZoom());
            previewMatrix.postScale(tempright / 2000.0f, tempbottom / 2000.0f);
            previewMatrix.postTranslate(tempright / 2.0f, tempbottom / 2.0f);
        }
    }

    /**
     * If inversion fails, Matrix leaves invertedMatrix unchanged, so the previous inverse stays in
     * use and only a log line records it.
     */
    private void updateInvertedMatrix() {
        if(cameraController!=null) {
            updatePreviewMatrix();
            if (!previewMatrix.invert(invertedMatrix)) {
                Log.debug("calculatePreviewToCameraMatrix failed to invert matrix!?");
            }
        }
    }

    /**
     * Maps the view point to camera space and centres a 100x100 area of weight 1000 on it, sliding
     * the square back inside -1000..1000 so its size stays 100. With no rotation or mirroring on a
     * 1000x2000 view, a tap at (1000, 0) maps to (1000, -1000), giving 950..1050 and -1050..-950,
     * which clamp to 900..1000 and -1000..-900. With no controller the matrix is not refreshed, so
     * the previous inverse (identity at first) is used.
     */
    protected ArrayList<CameraController.Area> buildFocusAreas(float x, float y) {
        float[] pointa = {x, y};
        updateInvertedMatrix();
        invertedMatrix.mapPoints(pointa);
        float focus_x = pointa[0];
        float focus_y = pointa[1];
        Rect rect = new Rect();
        rect.left = (int) focus_x - 50;
        rect.right = (int) focus_x + 50;
        rect.top = (int) focus_y - 50;
        rect.bottom = (int) focus_y + 50;
        if (rect.left < -1000) {
            rect.left = -1000;
            rect.right = rect.left + 100;
        } else if (rect.right > 1000) {
            rect.right = 1000;
            rect.left = rect.right - 100;
        }
        if (rect.top < -1000) {
            rect.top = -1000;
            rect.bottom = rect.top + 100;
        } else if (rect.bottom > 1000) {
            rect.bottom = 1000;
            rect.top = rect.bottom - 100;
        }
        ArrayList<CameraController.Area> list = new ArrayList<>();
        list.add(new CameraController.Area(rect, 1000));
        return list;
    }

    public VideoPo getVideo() {
        // Returns null whenever no recorder exists, even if video is set.
        return mediaRecorder == null ? null : video;
    }

    public boolean isRecording() {
        return mediaRecorder != null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Opened here because openCamera binds textureView.getSurfaceTexture() to the preview,
        // which exists only from this callback on.
        openCamera();
        textureView.setWillNotDraw(false);

        Log.debug("onSurfaceTextureAvailable");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeCamera();
        Log.debug("onSurfaceTextureDestroyed");
        // Returning true lets the TextureView release the surface texture once the camera has been
        // closed.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.debug("onSurfaceTextureSizeChanged");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /*
     * Controller
     */
    private void openCamera() {
        // Order matters: the profile must exist before startPreview, whose applyPreviewFps reads
        // its frame rate, and the texture is bound before the preview starts. A
        // CameraControllerException is only printed; any other exception also shows a short toast.
        try {
            cameraController = new CameraController1(0);
            configureCamera();

            camcorderProfile = getCamcorderProfile(0);
            cameraController.setPictureSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            cameraController.setPreviewTexture(textureView.getSurfaceTexture());
            startPreview();
            startRecording();

        } catch (CameraControllerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(textureView.getContext(), "启动摄像机失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void startPreview() {

        // previewStarted makes repeat calls no-ops. stopPreview and closeCamera reset it.
        if (cameraController == null || previewStarted) {
            return;
        }

        cameraController.setFaceDetection(true);

        applyPreviewFps();
        try {
            cameraController.reconnect();
            cameraController.startPreview();
        } catch (CameraControllerException e) {
            e.printStackTrace();
            return;
        }
        previewStarted = true;
    }

    public void stopPreview() {

        // Cancels any autofocus through resetFocus before stopping, then clears the flags so
        // startPreview will run again.
        if (cameraController != null) {
            resetFocus();
            cameraController.stopPreview();
            focusPending = false;
            previewStarted = false;
        }


    }

    private void closeCamera() {
        // The flags are cleared even with no camera open. With a camera, recording is stopped
        // first, then the controller is released, unlocked and set to null, which the null checks
        // elsewhere rely on.
        Log.debug("closeCamera");
        focusPending = false;
        previewStarted = false;
        if (cameraController != null) {
            if (mediaRecorder != null) {
                stopRecording();
            }
            cameraController.release();
            cameraController.unlock();
            cameraController = null;
        }
    }


    private void configureCamera() {
        // The results of the flash, scene-mode and focus-mode queries are discarded; only the
        // white-balance result is kept.
        cameraController.getSupportedFlashModes("auto");
        CameraController.CameraFeatures mCameraFeatures = cameraController.getCameraFeatures();
        if (mCameraFeatures.videoSnapshotSupported) {
            boolean auto_exposure_lock = false;
            boolean lock_auto_exposure_wb = auto_exposure_lock;
            cameraController.setAutoExposureLock(lock_auto_exposure_wb);
        }
        cameraController.getSupportedSceneModes("none");
        cameraController.getSupportedFocusModes("auto");
        CameraController.SupportedValues supportedWbValues =cameraController.getSupportedWhiteBalances("auto");
        // White balance counts as controllable when supported values exist and their value differs
        // from the current white balance.
        boolean canControlWb = (supportedWbValues != null && !supportedWbValues.value.equals(cameraController.getWhiteBalance()));
        if (canControlWb) {
            if (mCameraFeatures.videoStabilizationSupported) {
                // 1000000000 / 30 is 33333333 ns, one frame at 30 fps, clamped into the camera's
                // exposure-time range before going to setMaxFileSize.
                long last_time_ns = 1000000000 / 30;
                long min_exposure_time_c = mCameraFeatures.minExposureTime;
                long max_exposure_time_c = mCameraFeatures.maxExposureTime;
                long test_exposure_time = last_time_ns;
                if (test_exposure_time < min_exposure_time_c)
                    test_exposure_time = min_exposure_time_c;
                else if (test_exposure_time > max_exposure_time_c)
                    test_exposure_time = max_exposure_time_c;
                cameraController.setMaxFileSize(test_exposure_time);
            }
        }
        // Compensation is set only when its range is not 0..0 and white balance is not
        // controllable; both flags below use the same test, so the maximum is used when max is
        // above 0 or min below 0, otherwise 0.
        boolean cant_control_ae = (mCameraFeatures.maxExposureCompensation == 0 && mCameraFeatures.minExposureCompensation ==0);
        if (!cant_control_ae && !canControlWb) {
            int exposure =0;
            boolean is_min_zero_case = 0 < mCameraFeatures.maxExposureCompensation || 0 > mCameraFeatures.minExposureCompensation;
            boolean is_max_zero_case = 0 < mCameraFeatures.maxExposureCompensation || 0 > mCameraFeatures.minExposureCompensation;
            if (is_min_zero_case && is_max_zero_case)
                exposure = mCameraFeatures.maxExposureCompensation;
            cameraController.setExposureCompensation(exposure);
        }
        cameraController.setDisplayOrientation(90);
        // Starts at 0 and drops to focalLength only when focalLength is negative, so setZoomRatio
        // gets min(0, focalLength).
        float cameraAngle = 0.0f;
        if (cameraAngle > mCameraFeatures.focalLength)
            cameraAngle = mCameraFeatures.focalLength;
        cameraController.setZoomRatio(cameraAngle);
    }

    /**
     * Takes the focus mode at index from the camera's list, so index must be inside it, and passes
     * shouldplay on as the flag that decides whether autofocus runs.
     */
    private void focusOnArea(int index, boolean call_autofocus, boolean isTouchEvent, boolean shouldplay) {
        if (cameraController.getCameraFeatures().focusModes != null) {
            CameraController.CameraFeatures mCameraFeatures = cameraController.getCameraFeatures();

            String this_focus_mode = mCameraFeatures.focusModes.get(index);

            setFocusMode(this_focus_mode, shouldplay);

        }
    }

    /**
     * Cancels focus, applies the mode through setSceneMode and stops the preview; autofocus
     * follows only when requested and the mode is not "focus_mode_locked".
     */
    private void setFocusMode(String newFocusMode, boolean call_autofocus) {
        if (cameraController != null) {
            resetFocus();
            cameraController.setSceneMode(newFocusMode);
            stopPreview();
            if (call_autofocus && !newFocusMode.equals("focus_mode_locked"))
                autoFocus(false, false);

        }
    }

    /**
     * Proceeds only while isAutoExposureLocked() returns true; the callback passes af and the
     * success flag to onAutoFocusDone with autoexposure false.
     */
    protected void autoFocus(boolean isTap, boolean af) {
        if (!cameraController.isAutoExposureLocked())
            return;
        focusState = "";
        class MyAutoFocusCallback implements CameraController.AutoFocusCallback {

            @Override
            public void onAutoFocus(boolean success) {
                onAutoFocusDone(af, success, false);
            }
        }
        cameraController.autoFocus(new MyAutoFocusCallback());
    }

    private void resetFocus() {
        if (cameraController != null) {
            cameraController.cancelAutoFocus();
            // Reports the cancellation to onAutoFocusDone with autoexposure set to true.
            onAutoFocusDone(false, false, true);
        }
    }

    final void onAutoFocusDone(boolean hasStart, boolean isSuccess, boolean autoexposure) {
    }

    private void applyPreviewFps() {
        // camcorderProfile must already be set; the chosen range's min and max are passed to
        // setVideoSize.
        int[] selected_fps = matchPreviewFps(cameraController.getSupportedPreviewFpsRanges(), camcorderProfile.videoFrameRate);
        Log.debug("setFPS:selected_fps[0]=%d, selected_fps[1]=%d ", selected_fps[0], selected_fps[1]);
        cameraController.setVideoSize(selected_fps[0], selected_fps[1]);

    }


    /**
     * Returns {min, max}. For rate 30 and ranges [15,30], [30,30] and [7,60], the first pass keeps
     * [15,30] (width 15), replaces it with [30,30] (width 0) and skips the wider [7,60]. An empty
     * list yields {-1, -1}.
     */
    public int[] matchPreviewFps(List<int[]> fps_ranges, int video_frame_rate) {
        Log.debug("matchPreviewFpsToVideo()");
        int selected_min_fps = -1;
        int selected_max_fps = -1;
        int selected_iter_diff = -1;
        for (int[] f : fps_ranges) {
            Log.debug("    supported fps range: " + f[0] + " to " + f[1]);
            int min_fps = f[0];
            int max_fps = f[1];
            if (min_fps <= video_frame_rate && max_fps >= video_frame_rate) {
                int diff = max_fps - min_fps;
                // always better to have the smallest range that meets our requirement
                if (selected_iter_diff == -1 || diff < selected_iter_diff) {
                    selected_min_fps = min_fps;
                    selected_max_fps = max_fps;
                    selected_iter_diff = diff;
                }
            }
        }
        if (selected_min_fps != -1) {
            Log.debug("    chosen fps range: " + selected_min_fps + " to " + selected_max_fps);
        } else {
            // Reached only when no range contains the rate. For rate 60 with [15,30] and [24,30],
            // both are 30 away, so the narrower [24,30] wins.
            int selected_iter_dist = -1;
            selected_iter_diff = -1;
            for (int[] f : fps_ranges) {
                int min_fps = f[0];
                int max_fps = f[1];
                int diff = max_fps - min_fps;
                int dist;
                if (max_fps < video_frame_rate) {
                    dist = video_frame_rate - max_fps;
                } else {
                    // No range contains the rate here, so a range whose max reaches it lies wholly
                    // above it and this distance is positive.
                    dist = min_fps - video_frame_rate;
                }
                Log.debug("    supported fps range: " + min_fps + " to " + max_fps + " has dist " + dist + " and diff " + diff);
                // prefer the closest range, then the smallest one at the same distance
                if (selected_iter_dist == -1 || dist < selected_iter_dist
                        || (dist == selected_iter_dist && diff < selected_iter_diff)) {
                    selected_min_fps = min_fps;
                    selected_max_fps = max_fps;
                    selected_iter_dist = dist;
                    selected_iter_diff = diff;
                }
            }
            Log.debug("    can't find match for fps range, so choose closest: " + selected_min_fps + " to " + selected_max_fps);
        }
        return new int[]{selected_min_fps, selected_max_fps};
    }

    /**
     * Prefers the 720p profile for this camera, falling back to QUALITY_HIGH, then overrides the
     * returned profile with 4,000,000 bits per second, an MPEG-4 container, H.264 video and HE-AAC
     * audio.
     */
    public CamcorderProfile getCamcorderProfile(int cameraId) {
        CamcorderProfile camcorderProfile = null;
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
            camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
        } else {
            camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
        }
        camcorderProfile.videoBitRate = 4000000;
        camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
        camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.HE_AAC;
        return camcorderProfile;
    }

    /**
     * Called after the preview starts in openCamera and after each focus area the controller
     * accepts.
     */
    abstract void startRecording();

    /**
     * closeCamera calls this only while mediaRecorder is non-null.
     */
    abstract void stopRecording();
}
