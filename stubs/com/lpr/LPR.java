// Stand-in for the native licence-plate recognizer: recognition is not rebuilt, so no plate is ever found.
package com.lpr;

import android.graphics.Bitmap;

public class LPR {

    private static LPR instance;

    public static synchronized LPR getInstance() {
        if (instance == null) {
            instance = new LPR();
        }
        return instance;
    }

    /**
     * Answers "plate,..." for a recognised plate; without the native engine the answer is always
     * empty (no plate).
     */
    public String recognize(Bitmap bitmap) {
        return "";
    }
}
