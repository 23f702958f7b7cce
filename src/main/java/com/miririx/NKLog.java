package com.miririx;

import android.util.Log;

/**
 * The SDK's log, tagged with the constant's name.
 */
public enum NKLog {
    MiriRix;

    public void d(Object msg) {
        Log.d(name(), String.valueOf(msg));
    }

    public void e(Object msg) {
        Log.e(name(), String.valueOf(msg));
    }
}
