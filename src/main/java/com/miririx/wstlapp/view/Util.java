/*
 * Converts dp to whole pixels at system density, rounding to nearest: 40 dp at density 1.5 gives
 * 60.5, which truncates to 60.
 */
package com.miririx.wstlapp.view;

import android.content.res.Resources;

public class Util {

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
