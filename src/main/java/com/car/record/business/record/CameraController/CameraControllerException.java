/*
 * Checked exception that the controller's device operations declare, such as open, reconnect and
 * preview setup.
 */
package com.car.record.business.record.CameraController;

public class CameraControllerException extends Exception {
	private static final long serialVersionUID = 7904697847749213106L;
}
