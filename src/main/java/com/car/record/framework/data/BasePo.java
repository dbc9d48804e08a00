/*
 * Base for server response objects: error code, message and a selectable checked flag.
 */
package com.car.record.framework.data;

public class BasePo {
    public int errorCode;
    public String message;
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
