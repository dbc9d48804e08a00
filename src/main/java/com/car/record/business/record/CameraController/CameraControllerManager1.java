/*
 * Answers camera count and facing through the legacy android.hardware.Camera API's static queries.
 */
package com.car.record.business.record.CameraController;

import android.hardware.Camera;

import com.car.record.framework.logging.Log;

public class CameraControllerManager1 extends CameraControllerManager {
	
	private static final String TAG = "CameraControllerManager1";
	
	public CameraControllerManager1() {
	}
	
	@Override
	public int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	@Override
	public boolean isFrontFacing(int cameraId) {
		// Camera.getCameraInfo throws a RuntimeException for an id it cannot resolve; that case is
		// logged and reported as not front-facing.
		try {
			Camera.CameraInfo camera_info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, camera_info);
			return (camera_info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		catch(RuntimeException e) {
			Log.debug("failed to set parameters");
			e.printStackTrace();
			return false;
		}
	}
}
