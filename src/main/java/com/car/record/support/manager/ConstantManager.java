/*
 * Holds one shared numeric constant, REQUEST_CODE_BASE.
 */
package com.car.record.support.manager;

public class ConstantManager {
    public static final int REQUEST_CODE_BASE = 10000;

}
