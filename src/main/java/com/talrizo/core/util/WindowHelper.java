package com.talrizo.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class WindowHelper {

    /** Keeps the screen of the activity on while it shows. */
    public static void setupWindow(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
