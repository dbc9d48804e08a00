/*
 * Abstract source of the camera count and of whether a given camera id faces the front.
 */
package com.car.record.business.record.CameraController;

public abstract class CameraControllerManager {

	public abstract int getCameraCount();
	public abstract boolean isFrontFacing(int cameraId);
}
