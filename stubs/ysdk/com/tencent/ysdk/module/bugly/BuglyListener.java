/*
 * Stand-in for Tencent YSDK (sign-in and billing), which no registry serves: only what the app calls.
 */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
