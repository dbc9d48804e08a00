/*
 * Adapts one android.hardware.Camera to the CameraController contract. Most setters follow one
 * pattern: fetch Camera.Parameters, change a value and push it back through setParameters, which
 * turns a refusal into false instead of an exception. Recording needs the order prepareRecording
 * (unlock), setRecorder (hand the camera to a MediaRecorder), then onRecorderPrepared, which marks
 * videoRecording until release or reconnect. Small static helpers convert between the platform's
 * Size, Area and Face types and the controller's own. release frees the device and clears the
 * preview, recording and recorder state.
 */
package com.car.record.business.record.CameraController;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.car.record.business.record.media.CameraHelper;
import com.car.record.framework.logging.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CameraController over android.hardware.Camera (camera API 1). The camera opens in the
 * constructor. Parameter changes that the camera refuses are logged and dropped.
 */
public class CameraController1 extends CameraController {

    /**
     * Null after release; only release and unlock test it for null, so the other methods must be
     * called between open and release.
     */
    private Camera camera;
    /**
     * Set by setRecorder or onRecorderPrepared; only setMaxFileSize reads it, and release drops
     * the reference.
     */
    private MediaRecorder recorder;
    /**
     * Reflects only startPreview and stopPreview calls made through this class, not the device's
     * own state.
     */
    private boolean previewing = false;
    /**
     * Set only in onRecorderPrepared and cleared in release and reconnect.
     */
    private boolean videoRecording = false;
    /**
     * Only whether this is above 0 is read, in setZoom.
     */
    private int zoomSpeed = 0;
    /**
     * Path of the last picture takePicture wrote; null until the first successful write.
     */
    private String savedPath;

    /**
     * The superclass stores cameraId, then open runs at once, so a constructed object holds an
     * open camera or the constructor has thrown.
     */
    public CameraController1(int cameraId) throws CameraControllerException {
        super(cameraId);
        open();
    }

    @Override
    public void open() throws CameraControllerException {
        // A RuntimeException from Camera.open and a null result both become
        // CameraControllerException; the cause is printed but not attached.
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new CameraControllerException();
        }
        if (camera == null) {
            throw new CameraControllerException();
        }
    }

    /**
     * Changes to the returned object take effect only when passed back to setParameters, which is
     * why each setter ends with that call.
     */
    private Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    /**
     * Only setPreviewFrameRate, setZoom and setFocusAreas pass this result back to their callers;
     * the void setters cannot report a refusal.
     */
    private boolean setParameters(Camera.Parameters parameters) {
        try {
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            Log.e("camera refused parameters: " + e.getMessage());
            return false;
        }
    }

    /**
     * A second call finds camera null and only resets the flags. The MediaRecorder is not released
     * here, only forgotten, so whoever created it must release it.
     */
    @Override
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewing = false;
        videoRecording = false;
        recorder = null;
    }

    /**
     * Camera API 1 needs reconnect to retake the camera after unlock handed it to a MediaRecorder;
     * videoRecording is cleared so isVideoRecording reports false afterwards.
     */
    @Override
    public void reconnect() throws CameraControllerException {
        try {
            camera.reconnect();
        } catch (IOException e) {
            e.printStackTrace();
            throw new CameraControllerException();
        }
        videoRecording = false;
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
        previewing = false;
    }

    /**
     * IOException from the platform becomes CameraControllerException; setPreviewTexture below
     * does the same.
     */
    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws CameraControllerException {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
            throw new CameraControllerException();
        }
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) throws CameraControllerException {
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
            throw new CameraControllerException();
        }
    }

    /**
     * Uses the single-value frame rate parameter rather than the fps ranges from
     * getSupportedPreviewFpsRanges; returns false if the camera refuses it.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean setPreviewFrameRate(int fps) {
        Camera.Parameters parameters = getParameters();
        parameters.setPreviewFrameRate(fps);
        return setParameters(parameters);
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    @Override
    public void startPreview() {
        // previewing becomes true only after startPreview returns; if it throws, the flag keeps
        // its old value.
        camera.startPreview();
        previewing = true;
    }

    @Override
    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * value is a zoom step index from 0 to getMaxZoom, not a ratio. Out of range or unsupported
     * returns false without touching the camera. With smooth zoom, true is returned as soon as
     * startSmoothZoom begins, and no parameters are written.
     */
    @Override
    public boolean setZoom(int value) {
        Camera.Parameters parameters = getParameters();
        if (!parameters.isZoomSupported() || value < 0 || value > parameters.getMaxZoom()) {
            return false;
        }
        if (zoomSpeed > 0 && parameters.isSmoothZoomSupported()) {
            camera.startSmoothZoom(value);
            return true;
        }
        parameters.setZoom(value);
        return setParameters(parameters);
    }

    @Override
    public int getZoom() {
        return getParameters().getZoom();
    }

    @Override
    public int getMaxZoom() {
        return getParameters().getMaxZoom();
    }

    /**
     * Zooms to the step whose ratio is closest to zoom (1.0 = no zoom).
     */
    @Override
    public boolean setZoomRatio(float zoom) {
        Camera.Parameters parameters = getParameters();
        if (!parameters.isZoomSupported()) {
            return false;
        }
        // getZoomRatios gives each step's ratio times 100, where 100 means 1.0x, so zoom is scaled
        // by 100 before comparing.
        List<Integer> ratios = parameters.getZoomRatios();
        int best = 0;
        // Linear search keeping the first of equal distances. For ratios [100, 150, 200] and zoom
        // 1.6, the distances are 60, 10 and 40, so best is 1 and setZoom(1) runs.
        for (int i = 0; i < ratios.size(); i++) {
            if (Math.abs(ratios.get(i) - zoom * 100) < Math.abs(ratios.get(best) - zoom * 100)) {
                best = i;
            }
        }
        // The index goes through setZoom, so its range check and smooth zoom handling apply here
        // too.
        return setZoom(best);
    }

    @Override
    public boolean isSmoothZoomSupported() {
        return getParameters().isSmoothZoomSupported();
    }

    /**
     * A speed above 0 makes setZoom move smoothly where the camera can.
     */
    @Override
    public void setZoomSpeed(int speed) {
        zoomSpeed = speed;
    }

    /**
     * Applies to the recorder given to setRecorder; false when there is none or it refuses.
     */
    @Override
    public boolean setMaxFileSize(long max_filesize) {
        if (recorder == null) {
            return false;
        }
        // MediaRecorder throws IllegalStateException when called outside its allowed state; that
        // is caught as a RuntimeException and reported as false.
        try {
            recorder.setMaxFileSize(max_filesize);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void cancelAutoFocus() {
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapts the platform callback to the one-argument form. If autoFocus throws, callback runs at
     * once with false on the calling thread, so a caller still gets an answer.
     */
    @Override
    public void autoFocus(final AutoFocusCallback callback) {
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    callback.onAutoFocus(success);
                }
            });
        } catch (RuntimeException e) {
            // 预览未开始时对焦失败
            e.printStackTrace();
            callback.onAutoFocus(false);
        }
    }

    /**
     * Width and height should come from getCameraFeatures().previewSizes; the camera refuses other
     * sizes, and this void method cannot report that.
     */
    @Override
    public void setPreviewSize(int width, int height) {
        Camera.Parameters parameters = getParameters();
        parameters.setPreviewSize(width, height);
        setParameters(parameters);
    }

    @Override
    public void setPictureSize(int width, int height) {
        Camera.Parameters parameters = getParameters();
        parameters.setPictureSize(width, height);
        setParameters(parameters);
    }

    /**
     * Sets the "video-size" parameter the camera records at.
     */
    @Override
    public void setVideoSize(int width, int height) {
        Camera.Parameters parameters = getParameters();
        // Camera API 1 has no typed setter for this key, so the size is written as a string: 1280
        // and 720 give "1280x720".
        parameters.set("video-size", width + "x" + height);
        setParameters(parameters);
    }

    /**
     * Writes the JPEG to a new IMG_ file in the media folder; getSavedPath returns it once written.
     */
    @Override
    public void takePicture() {
        final File file = CameraHelper.createMediaFile(CameraHelper.IMAGE_TYPE);
        // When no file can be created nothing is taken, and getSavedPath keeps its previous value.
        if (file == null) {
            return;
        }
        // Only a JPEG callback is given and no error callback, so a capture that fails to start is
        // printed and otherwise ignored.
        takePictureWithCallbacks(new PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data) {
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(data);
                    fos.close();
                    // Assigned only after write and close succeed, so a failed write leaves the
                    // previous path.
                    savedPath = file.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, null, null);
    }

    @Override
    public String getSavedPath() {
        return savedPath;
    }

    /**
     * A null callback is passed on as null so the platform skips that format; the shutter callback
     * is always null. A RuntimeException from takePicture goes to errorCallback when one is given.
     */
    @Override
    public void takePictureWithCallbacks(final PictureCallback jpeg, final PictureCallback raw, ErrorCallback errorCallback) {
        try {
            camera.takePicture(null, raw == null ? null : new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    raw.onPictureTaken(data);
                }
            }, jpeg == null ? null : new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    jpeg.onPictureTaken(data);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (errorCallback != null) {
                errorCallback.onError();
            }
        }
    }

    @Override
    public void unlock() {
        // Does nothing after release, unlike prepareRecording, which unlocks without a check.
        if (camera != null) {
            camera.unlock();
        }
    }

    @Override
    public float getFocalLength() {
        return getParameters().getFocalLength();
    }

    /**
     * Sets the orientation the camera records for JPEG pictures, in degrees.
     */
    @Override
    public void setRotation(int rotation) {
        Camera.Parameters parameters = getParameters();
        parameters.setRotation(rotation);
        setParameters(parameters);
    }

    /**
     * location must not be null. Old GPS tags are removed first so that a fix without altitude
     * does not keep a previous altitude. Location time is in milliseconds and the GPS timestamp in
     * seconds: 1500000000123 becomes 1500000000.
     */
    @Override
    public void setLocation(Location location) {
        Camera.Parameters parameters = getParameters();
        parameters.removeGpsData();
        parameters.setGpsTimestamp(location.getTime() / 1000);
        parameters.setGpsLatitude(location.getLatitude());
        parameters.setGpsLongitude(location.getLongitude());
        parameters.setGpsProcessingMethod(location.getProvider());
        if (location.hasAltitude()) {
            parameters.setGpsAltitude(location.getAltitude());
        }
        setParameters(parameters);
    }

    /**
     * Raw value of the "picture-format" key, as the camera reports it.
     */
    @Override
    public String getPictureFormat() {
        return getParameters().get("picture-format");
    }

    @Override
    public int getJpegQuality() {
        return getParameters().getJpegQuality();
    }

    @Override
    public Size getPreviewSize() {
        Camera.Size size = getParameters().getPreviewSize();
        return new Size(size.width, size.height);
    }

    @Override
    public Size getPictureSize() {
        Camera.Size size = getParameters().getPictureSize();
        return new Size(size.width, size.height);
    }

    @Override
    public String getColorEffect() {
        return getParameters().getColorEffect();
    }

    @Override
    public void setColorEffect(String color_effect) {
        Camera.Parameters parameters = getParameters();
        parameters.setColorEffect(color_effect);
        setParameters(parameters);
    }

    @Override
    public String getSceneMode() {
        return getParameters().getSceneMode();
    }

    @Override
    public void setSceneMode(String value) {
        Camera.Parameters parameters = getParameters();
        parameters.setSceneMode(value);
        setParameters(parameters);
    }

    @Override
    public String getWhiteBalance() {
        return getParameters().getWhiteBalance();
    }

    @Override
    public String getFocusMode() {
        return getParameters().getFocusMode();
    }

    @Override
    public void setFocusMode(String value) {
        Camera.Parameters parameters = getParameters();
        parameters.setFocusMode(value);
        setParameters(parameters);
    }

    @Override
    public String getIsoMode() {
        return getParameters().get("iso");
    }

    @Override
    public int getExposureCompensation() {
        return getParameters().getExposureCompensation();
    }

    @Override
    public void setExposureCompensation(int value) {
        Camera.Parameters parameters = getParameters();
        parameters.setExposureCompensation(value);
        setParameters(parameters);
    }

    @Override
    public String getFlashMode() {
        return getParameters().getFlashMode();
    }

    @Override
    public void setAutoExposureLock(boolean enabled) {
        Camera.Parameters parameters = getParameters();
        parameters.setAutoExposureLock(enabled);
        setParameters(parameters);
    }

    @Override
    public boolean isAutoExposureLocked() {
        return getParameters().getAutoExposureLock();
    }

    @Override
    public boolean isVideoStabilized() {
        return getParameters().getVideoStabilization();
    }

    @Override
    public void setVideoStabilization(boolean enabled) {
        Camera.Parameters parameters = getParameters();
        parameters.setVideoStabilization(enabled);
        setParameters(parameters);
    }

    // camera API 1 has no exposure time control, see supportsManualExposureTime
    @Override
    public long getMinExposureTime() {
        return 0L;
    }

    @Override
    public long getMaxExposureTime() {
        return 0L;
    }

    @Override
    public void setFaceDetectionListener(final FaceDetectionListener listener) {
        // Passing null clears the listener; otherwise each callback copies the id and rect of each
        // face, and the other Camera.Face fields are left out.
        camera.setFaceDetectionListener(listener == null ? null : new Camera.FaceDetectionListener() {
            @Override
            public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                Face[] result = new Face[faces.length];
                for (int i = 0; i < faces.length; i++) {
                    result[i] = new Face(faces[i].id, faces[i].rect);
                }
                listener.onFaceDetection(result);
            }
        });
    }

    /**
     * Face detection needs a running preview and camera support; otherwise it stays off.
     */
    @Override
    public void setFaceDetection(boolean enable) {
        if (!isFaceDetectionSupported()) {
            return;
        }
        try {
            if (enable) {
                camera.startFaceDetection();
            } else {
                camera.stopFaceDetection();
            }
        } catch (RuntimeException e) {
            // The error is logged and the call returns normally, so callers cannot tell whether
            // detection changed state.
            Log.e("face detection not changed: " + e.getMessage());
        }
    }

    @Override
    public boolean isFaceDetectionSupported() {
        // Zero detectable faces means unsupported; getCameraFeatures uses the same test for
        // faceDetectionSupported.
        return getParameters().getMaxNumDetectedFaces() > 0;
    }

    /**
     * areas must not be null; each rect and weight is passed unchanged, so rects must already be
     * in the camera's -1000 to 1000 area coordinates.
     */
    private static List<Camera.Area> toCameraAreas(List<Area> areas) {
        List<Camera.Area> result = new ArrayList<>();
        for (Area area : areas) {
            result.add(new Camera.Area(area.rect, area.weight));
        }
        return result;
    }

    private static List<Area> fromCameraAreas(List<Camera.Area> areas) {
        // Camera.Parameters returns null when no areas are set, and that null is passed through
        // rather than becoming an empty list.
        if (areas == null) {
            return null;
        }
        List<Area> result = new ArrayList<>();
        for (Camera.Area area : areas) {
            result.add(new Area(area.rect, area.weight));
        }
        return result;
    }

    /**
     * Sets focus areas, and metering areas where supported; false when the camera has neither.
     */
    @Override
    public boolean setFocusAreas(List<Area> focus_areas) {
        Camera.Parameters parameters = getParameters();
        boolean changed = false;
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(toCameraAreas(focus_areas));
            changed = true;
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            // The same rectangles are reused as metering areas, so exposure is measured where
            // focus is taken.
            parameters.setMeteringAreas(toCameraAreas(focus_areas));
            changed = true;
        }
        // With neither kind supported, setParameters is never called and false returns. With 1
        // focus area and 0 metering areas, only the focus areas are set and written.
        return changed && setParameters(parameters);
    }

    @Override
    public int getFocusAreaCount() {
        return getParameters().getMaxNumFocusAreas();
    }

    @Override
    public List<Area> getFocusAreas() {
        return fromCameraAreas(getParameters().getFocusAreas());
    }

    @Override
    public List<Area> getMeteringAreas() {
        return fromCameraAreas(getParameters().getMeteringAreas());
    }

    @Override
    public int getMaxNumMeteringAreas() {
        return getParameters().getMaxNumMeteringAreas();
    }

    /**
     * Unlocks the camera so the MediaRecorder can take it; setRecorder hands it over.
     */
    @Override
    public void prepareRecording() {
        camera.unlock();
    }

    /**
     * Must follow prepareRecording, because MediaRecorder.setCamera needs an unlocked camera; it
     * also has to come before the recorder's video source is set.
     */
    @Override
    public void setRecorder(MediaRecorder recorder) {
        this.recorder = recorder;
        recorder.setCamera(camera);
    }

    @Override
    public void prepareVideoRecording(MediaRecorder video_recorder) throws CameraControllerException {
        try {
            // No step is undone on failure, so if setRecorder throws after prepareRecording the
            // camera stays unlocked.
            prepareRecording();
            setRecorder(video_recorder);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new CameraControllerException();
        }
    }

    /**
     * The recorder is prepared and about to start; the camera counts as recording video until
     * release or reconnect.
     */
    @Override
    public void onRecorderPrepared(MediaRecorder recorder) {
        this.recorder = recorder;
        videoRecording = true;
    }

    @Override
    public boolean isVideoRecording() {
        return videoRecording;
    }

    @Override
    public void setRecordingHint(boolean hint) {
        // Tells the camera that video will be recorded so it can choose settings suited to
        // recording.
        Camera.Parameters parameters = getParameters();
        parameters.setRecordingHint(hint);
        setParameters(parameters);
    }

    @Override
    public boolean isVideoSnapshotSupported() {
        return getParameters().isVideoSnapshotSupported();
    }

    @Override
    public List<int[]> getSupportedPreviewFpsRanges() {
        // Each int[] holds a minimum and a maximum in frames per second times 1000, e.g. {15000,
        // 30000} for 15 to 30 fps.
        return getParameters().getSupportedPreviewFpsRange();
    }

    private static List<Size> toSizes(List<Camera.Size> sizes) {
        // A null list from the camera stays null here, as in fromCameraAreas.
        if (sizes == null) {
            return null;
        }
        List<Size> result = new ArrayList<>();
        for (Camera.Size size : sizes) {
            result.add(new Size(size.width, size.height));
        }
        return result;
    }

    @Override
    public CameraFeatures getCameraFeatures() {
        // All values come from a single Parameters object; maxZoom and zoomRatios keep their
        // CameraFeatures defaults when zoom is unsupported.
        Camera.Parameters parameters = getParameters();
        CameraFeatures features = new CameraFeatures();
        features.supportsZoom = parameters.isZoomSupported();
        if (features.supportsZoom) {
            features.maxZoom = parameters.getMaxZoom();
            features.zoomRatios = parameters.getZoomRatios();
        }
        features.supportsSmoothZoom = parameters.isSmoothZoomSupported();
        features.previewSizes = toSizes(parameters.getSupportedPreviewSizes());
        features.pictureSizes = toSizes(parameters.getSupportedPictureSizes());
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        // null means video uses the preview sizes
        features.videoSizes = videoSizes != null ? toSizes(videoSizes) : features.previewSizes;
        features.flashModes = parameters.getSupportedFlashModes();
        // A list holding a single mode counts as no flash, so flashSupported needs at least two
        // modes.
        features.flashSupported = features.flashModes != null && features.flashModes.size() > 1;
        features.focusModes = parameters.getSupportedFocusModes();
        features.maxNumFocusAreas = parameters.getMaxNumFocusAreas();
        features.focalLength = parameters.getFocalLength();
        features.autoExposureLockSupported = parameters.isAutoExposureLockSupported();
        features.videoSnapshotSupported = parameters.isVideoSnapshotSupported();
        features.maxNumDetectedFaces = parameters.getMaxNumDetectedFaces();
        features.faceDetectionSupported = features.maxNumDetectedFaces > 0;
        features.exposureCompensation = parameters.getExposureCompensation();
        features.videoStabilizationSupported = parameters.isVideoStabilizationSupported();
        // These come from the methods above, so camera API 1 always reports 0 for both.
        features.minExposureTime = getMinExposureTime();
        features.maxExposureTime = getMaxExposureTime();
        features.minExposureCompensation = parameters.getMinExposureCompensation();
        features.maxExposureCompensation = parameters.getMaxExposureCompensation();
        features.exposureCompensationStep = parameters.getExposureCompensationStep();
        return features;
    }

    @Override
    public SupportedValues getSupportedFlashModes(String default_value) {
        // The platform returns a null list when the camera does not offer the setting; like the
        // getters below, this passes the list, the current value and the caller's default to
        // validateValues.
        Camera.Parameters parameters = getParameters();
        return validateValues(parameters.getSupportedFlashModes(), parameters.getFlashMode(), default_value);
    }

    @Override
    public SupportedValues getSupportedFocusModes(String default_value) {
        Camera.Parameters parameters = getParameters();
        return validateValues(parameters.getSupportedFocusModes(), parameters.getFocusMode(), default_value);
    }

    @Override
    public SupportedValues getSupportedColorEffects(String default_value) {
        Camera.Parameters parameters = getParameters();
        return validateValues(parameters.getSupportedColorEffects(), parameters.getColorEffect(), default_value);
    }

    @Override
    public SupportedValues getSupportedSceneModes(String default_value) {
        Camera.Parameters parameters = getParameters();
        return validateValues(parameters.getSupportedSceneModes(), parameters.getSceneMode(), default_value);
    }

    @Override
    public SupportedValues getSupportedWhiteBalances(String default_value) {
        Camera.Parameters parameters = getParameters();
        return validateValues(parameters.getSupportedWhiteBalance(), parameters.getWhiteBalance(), default_value);
    }

    /**
     * ISO is a vendor parameter of camera API 1: "iso-values" lists the choices, "iso" holds one.
     */
    @Override
    public SupportedValues getSupportedISOs(String default_value) {
        Camera.Parameters parameters = getParameters();
        String isoValues = parameters.get("iso-values");
        // The value is a comma-separated list: "auto,100,200" becomes three entries, and a missing
        // key gives a null list.
        List<String> isos = isoValues == null ? null : Arrays.asList(isoValues.split(","));
        return validateValues(isos, parameters.get("iso"), default_value);
    }
}
