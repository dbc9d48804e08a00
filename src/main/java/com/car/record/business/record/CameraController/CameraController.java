/*
 * Defines the abstract contract a camera backend implements for this recorder: opening,
 * reconnecting and releasing the device, driving preview onto a SurfaceHolder or SurfaceTexture,
 * zoom, focus and metering areas, exposure, scene and colour settings, picture capture and video
 * recording through a MediaRecorder. Nested value classes carry sizes, faces, areas, feature sets
 * and mode choices between a subclass and its callers. The callback interfaces return captured
 * bytes, focus results, detected faces and errors. The base class holds only the camera id and a
 * status field, answers "unsupported" for manual ISO, exposure time and frame duration, and offers
 * validateValues for building SupportedValues from a device list.
 */
package com.car.record.business.record.CameraController;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.car.record.framework.logging.Log;

import java.util.List;

public abstract class CameraController {
	
	private static final String TAG = "CameraController";
	
	/**
	 * Package-visible and set only by the constructor in this class; callers outside the package
	 * read it through getCameraId.
	 */
	int cameraId = 0;
	/**
	 * Public and mutable, and no code in this class reads or writes it after its zero initialiser.
	 */
	public int status = 0;
	
	public static class Size {
		public int width = 0;
		public int height = 0;
		
		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
		
		/**
		 * Compares width and height only, so two distinct Size objects with equal dimensions
		 * match; a null argument throws NullPointerException.
		 */
		public boolean sameAs(Size size) {
			return (this.width == size.width && this.height == size.height);
		}
	}
	
	/**
	 * The constructor is package-private, so only code in this package can create faces; bounds
	 * may stay null.
	 */
	public static class Face {
		
		public int id = 0;
		public Rect bounds = null;
		
		Face(int id, Rect bounds) {
			this.id = id;
			this.bounds = bounds;
		}
	}
	
	/**
	 * Plain holder whose defaults read as "not supported" or "none" (false, zero, null lists)
	 * until a subclass fills the fields from the device.
	 */
	public static class CameraFeatures {
		public boolean supportsZoom = false;
		public int maxZoom = 0;
		public List<Integer> zoomRatios = null;
		public boolean supportsSmoothZoom = false;
		public List<Size> previewSizes = null;
		
		public List<Size> pictureSizes = null;
		public List<Size> videoSizes = null;
		public List<String> flashModes = null;
		public List<String> focusModes = null;
		public int maxNumFocusAreas = 0;
		public float focalLength = 0.0f;
		
		public boolean autoExposureLockSupported = false;
		public boolean videoSnapshotSupported = false;
		public boolean faceDetectionSupported = false;
		public int maxNumDetectedFaces = 0;
		
		public int exposureCompensation = 0;
		public boolean videoStabilizationSupported = false;
		
		public long minExposureTime = 0;
		public long maxExposureTime = 0;
		
		public int maxExposureCompensation = 0;
		public int minExposureCompensation = 0;
		public float exposureCompensationStep = 0.0f;
		public boolean flashSupported = false;
		
	}
	
	public static class Area {
		public Rect rect = null;
		public int weight = 0;
		
		public Area(Rect rect, int weight) {
			this.rect = rect;
			this.weight = weight;
		}
	}

	public interface FaceDetectionListener {
		void onFaceDetection(Face[] faces);
	}
	
	public interface PictureCallback {
	    void onPictureTaken(byte[] data);
	}
	
	public interface AutoFocusCallback {
	    void onAutoFocus(boolean success);
	}
	
	public interface ErrorCallback {
		void onError();
	}
	
	/**
	 * A non-static inner class, so each instance needs an enclosing controller; validateValues
	 * builds it, and its constructor is package-private.
	 */
	public class SupportedValues {
		public List<String> values = null;
		public String value = null;
		
		SupportedValues(List<String> values, String value) {
			this.values = values;
			this.value = value;
		}
	}

	
	public CameraController(int cameraId) {
		this.cameraId =  cameraId;
	}

	public int getCameraId() {
		return cameraId;
	}

	/**
	 * Fixed fallback strings that a caller can hand to the getSupported methods as default_value.
	 */
	public String getDefaultSceneMode() {
		return "auto";
	}

	public String getDefaultColorEffect() {
		return "none";
	}

	public String getDefaultWhiteBalance() {
		return "auto";
	}

	public String getDefaultIso() {
		return "auto";
	}

	/**
	 * The manual-control methods from here down report "unsupported" and zero values unless a
	 * subclass overrides them.
	 */
	public boolean supportsManualIso() {
		return false;
	}

	public int getIso() {
		return 0;
	}

	public boolean supportsManualExposureTime() {
		return false;
	}

	public long getExposureTime() {
		return 0L;
	}

	public boolean supportsManualFrameDuration() {
		return false;
	}

	public long getFrameDuration() {
		return 0L;
	}
	
	/**
	 * The abstract methods below are the device contract; open, reconnect, setPreviewDisplay,
	 * setPreviewTexture and prepareVideoRecording report failure through
	 * CameraControllerException.
	 */
	public abstract void release();
	public abstract void reconnect() throws CameraControllerException;
	public abstract void stopPreview();
	public abstract void setPreviewDisplay(SurfaceHolder holder) throws CameraControllerException;
	public abstract boolean setPreviewFrameRate(int fps);
	public abstract void setDisplayOrientation(int degrees);
	public abstract void startPreview();
	public abstract boolean isPreviewing();
	public abstract boolean setZoom(int value);
	public abstract int getZoom();

	public abstract boolean setMaxFileSize(long max_filesize);
	public abstract void cancelAutoFocus();
	public abstract void autoFocus(AutoFocusCallback callback);
	public abstract void setPreviewSize(int width, int height);
	public abstract void takePicture();
	public abstract void unlock();

	public abstract float getFocalLength();
	public abstract String getSavedPath();

	// returns null when fewer than two values are supported; falls back to default_value, then to the first value
	protected SupportedValues validateValues(List<String> values, String selected, String default_value) {
		SupportedValues supported_values = null;

		// A list with exactly one entry also yields null, so a single fixed mode is treated as
		// having nothing to choose.
		if( values != null && values.size() > 1 ) {
			for(int i=0;i<values.size();i++) {
				Log.debug("supported value: " + values.get(i));
			}

			// if selected not valid, change it
			if( !values.contains(selected) ) {
				Log.debug("value not valid!");
				if( values.contains(default_value) ) {
					selected = default_value;
				}
				else {
					selected = values.get(0);
				}
				Log.debug("value is now: " + selected);
			}

			// The result keeps the caller's list object itself, together with the possibly
			// replaced selection.
			supported_values = new SupportedValues(values, selected);
		}

		return supported_values;
	}

	public abstract void setRotation(int rotation);
	public abstract void setLocation(Location location);
	public abstract String getPictureFormat();
	public abstract boolean isSmoothZoomSupported();
	public abstract void setZoomSpeed(int speed);
	public abstract int getJpegQuality();
	public abstract Size getPreviewSize();
	public abstract Size getPictureSize();
	public abstract String getColorEffect();
	public abstract String getSceneMode();
	public abstract String getWhiteBalance();
	public abstract String getFocusMode();
	public abstract String getIsoMode();
	public abstract int getExposureCompensation();
	public abstract String getFlashMode();
	public abstract void setRecorder(MediaRecorder recorder);
	public abstract boolean setZoomRatio(float zoom);
	
	public abstract void setAutoExposureLock(boolean enabled);
	public abstract boolean isAutoExposureLocked();
	public abstract boolean isVideoStabilized();
	public abstract long getMinExposureTime();
	public abstract long getMaxExposureTime();
	public abstract void setFaceDetectionListener(FaceDetectionListener listener);
	public abstract boolean setFocusAreas(List<Area> focus_areas);
	public abstract int getFocusAreaCount();
	public abstract List<Area> getFocusAreas();
	public abstract List<Area> getMeteringAreas();
	public abstract void prepareVideoRecording(MediaRecorder video_recorder) throws CameraControllerException;
	public abstract void open() throws CameraControllerException;
    public abstract void takePictureWithCallbacks(PictureCallback wrapPictureCallback, PictureCallback raw, ErrorCallback errorCallback);


	public abstract CameraFeatures getCameraFeatures();

	public abstract SupportedValues getSupportedColorEffects(String default_value);
	public abstract SupportedValues getSupportedSceneModes(String default_value);
	public abstract SupportedValues getSupportedWhiteBalances(String default_value);
	public abstract SupportedValues getSupportedISOs(String default_value);
	public abstract SupportedValues getSupportedFlashModes(String default_value);
	public abstract SupportedValues getSupportedFocusModes(String default_value);
	public abstract void setSceneMode(String value);
	public abstract boolean isVideoRecording();
	public abstract void prepareRecording();
	public abstract void onRecorderPrepared(MediaRecorder recorder);
	
	public abstract List<int[]> getSupportedPreviewFpsRanges();
	public abstract boolean isFaceDetectionSupported();
	public abstract int getMaxNumMeteringAreas();
	
	public abstract void setExposureCompensation(int value);
	public abstract boolean isVideoSnapshotSupported();
	public abstract void setFocusMode(String value);
	public abstract void setFaceDetection(boolean enable);
	public abstract void setVideoSize(int width, int height);
	public abstract void setColorEffect(String color_effect);
	public abstract void setVideoStabilization(boolean enabled);

	public abstract void setRecordingHint(boolean hint);

	public abstract int getMaxZoom();

	public abstract void setPreviewTexture(SurfaceTexture surfaceTexture) throws CameraControllerException;
	public abstract void setPictureSize(int width, int height);
}
