/*
 * Reads the width and height in pixels from the activity's own resources' display metrics, not
 * from the system-wide metrics that Util.dp2px uses.
 */
package com.miririx.util;

import android.app.Activity;

public class ScreenUtil {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
