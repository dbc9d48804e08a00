/*
 * Static helpers that pick a camera size for a target width and height, open the legacy Camera by
 * facing direction, and build timestamped photo or video file paths in the app's media directory.
 */
package com.car.record.business.record.media;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.car.record.business.record.CameraController.CameraController;
import com.car.record.support.util.SDCardPathUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraHelper {
	
	/**
	 * Selects the "IMG_"/".jpg" or "VID_"/".mp4" name pattern in createMediaFile.
	 */
	public static final int IMAGE_TYPE = 1;
	public static final int VIDEO_TYPE = 2;

	/**
	 * Picks the size closest in height to h among those matching the w/h aspect ratio,
	 * or among all sizes if none matches.
	 */
	public static CameraController.Size getBestSize(List<CameraController.Size> sizes, int w, int h) {
		// A size qualifies in the first pass only when its width/height ratio is within 0.1 of
		// w/h.
		double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;
		if (sizes == null){
			return null;
		}

		CameraController.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		for (CameraController.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			// Strict less-than keeps the earliest of equally close sizes; for sizes 1920x1080,
			// 1280x720 and 640x480 with target 1280x720 (ratio 1.78), 640x480 (1.33) is skipped
			// and 1280x720 wins with difference 0.
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// When no size matches the ratio, the nearest height wins regardless of shape; an empty
		// list returns null.
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (CameraController.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		
		return optimalSize;
	}

	/**
	 * Camera.open() with no id opens the first back-facing camera and returns null when the device
	 * has none.
	 */
	public static Camera openDefault() {
		return Camera.open();
	}
	
	public static Camera openBackCamera() {
		return openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}
	
	public static Camera openFrontCamera() {
		return openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static Camera openCamera(int type) {
		int numCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		
		// Returns the first camera whose facing matches, or null when none does.
		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == type) {
				return Camera.open(i);
			}
		}
		
		return null;
	}
	
	public static File createMediaFile(int type) {
		File file = null;
		File mediaDir = new File(SDCardPathUtil.getMediaPath());
		
		// Nothing is created unless SDCardPathUtil accepts the media path; the method then returns
		// null.
		if (SDCardPathUtil.isPathOnStorage(mediaDir.getPath())) {
            if (! mediaDir.exists()) {
                if (!mediaDir.mkdirs()) {
                    Log.d("CameraSample", "failed to create directory");
                    return null;
                }
            }
			
            // Names carry one-second resolution in the device's default time zone, such as
            // IMG_20240101_120000.jpg.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            
            // Any type other than IMAGE_TYPE or VIDEO_TYPE leaves file null.
            if (type == IMAGE_TYPE) {
            	file = new File(mediaDir.getPath() + File.separator +
                		"IMG_" + timeStamp + ".jpg");
            } else if(type == VIDEO_TYPE) {
            	file = new File(mediaDir.getPath() + File.separator +
                		"VID_" + timeStamp + ".mp4");
            }
		}
		
		return file;
	}
}
