package com.car.record.support.util;

public class StringEx {

    /**
     * null, "" and blank strings count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
