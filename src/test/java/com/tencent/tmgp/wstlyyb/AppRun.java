package com.tencent.tmgp.wstlyyb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miririx.NKBaseSDK;
import com.miririx.NKDeviceUtil;
import com.miririx.wstlapp.view.FloatPopup;
import com.tencent.ysdk.api.YSDKApi;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

/**
 * Runs the app under Robolectric as a launch would, with the platform stand-in listening.
 */
final class AppRun {

    static PlatformServer platform;

    /** A launch in a new process: the app's singletons are dropped first, stored data is kept. */
    static ActivityController<MainActivity> newStart() throws Exception {
        if (platform == null) {
            platform = new PlatformServer(28080);
        }
        drop(NKBaseSDK.class, "mInstance");
        drop(NKDeviceUtil.class, "mInstance");
        drop(FloatPopup.class, "floatPopup");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A launch on a new device: YSDK holds no login and answers unpaid. */
    static ActivityController<MainActivity> firstStart() throws Exception {
        YSDKApi.logout();
        YSDKApi.setRechargePaid(false);
        return newStart();
    }

    private static void drop(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, while other threads do their part. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Whether the start logged a result line beginning so, e.g. "onLogin 0". */
    static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiriRix")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
