package com.tencent.tmgp.wstlyyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.miririx.LoginActivity;
import com.miririx.NKBaseSDK;
import com.miririx.NKDeviceUtil;
import com.miririx.NKJSObject;
import com.miririx.wstlapp.view.FloatPopup;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

/**
 * Runs the app under Robolectric as a launch would, with the platform stand-in listening.
 */
final class AppRun {

    static PlatformServer platform;

    /** A launch in a new process, not yet created: the app's singletons are dropped, stored data is kept. */
    static ActivityController<MainActivity> newStart() throws Exception {
        if (platform == null) {
            platform = new PlatformServer(28080);
        }
        drop(NKBaseSDK.class, "mInstance");
        drop(NKDeviceUtil.class, "mInstance");
        drop(FloatPopup.class, "floatPopup");
        ShadowLog.clear();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the last run's screens are gone with its process
        }
        return Robolectric.buildActivity(MainActivity.class);
    }

    /** A launch on a new device: YSDK holds no login and answers unpaid. */
    static ActivityController<MainActivity> firstStart() throws Exception {
        YSDKApi.logout();
        YSDKApi.setRechargePaid(false);
        return newStart();
    }

    /** The login page that the start opened last, created. */
    static LoginActivity loginPage(MainActivity start) {
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static WebView webView(LoginActivity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page's JavaScript interface, as its buttons reach it. */
    static NKJSObject bridge(LoginActivity page) {
        return (NKJSObject) shadowOf(webView(page)).getJavascriptInterface("NKJSObject");
    }

    /** The user taps QQ on the page the start opened, and grants the phone permission. */
    static void loginWithQQ(MainActivity start) throws InterruptedException {
        bridge(loginPage(start)).qqLogin();
        grantPhoneState(start, true);
        until(() -> logged("onLogin"));
    }

    /** Answers the start's phone-state request as the system's permission screen would. */
    static void grantPhoneState(MainActivity start, boolean granted) {
        shadowOf(start).getNextStartedActivity();
        String[] permissions = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode, permissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** YSDK's answer to a login, delivered to the listener the app set. */
    static void ysdkNotifies(UserLoginRet ret) throws Exception {
        Field field = YSDKApi.class.getDeclaredField("userListener");
        field.setAccessible(true);
        ((UserListener) field.get(null)).OnLoginNotify(ret);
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
        return line(start) != null;
    }

    /** The result the start logged on a line beginning so, e.g. "onLogin 0". */
    static JSONObject result(String start) throws JSONException {
        String line = line(start + " ");
        return new JSONObject(line.substring(start.length() + 1));
    }

    private static String line(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiriRix")) {
            if (item.msg.startsWith(start)) {
                return item.msg;
            }
        }
        return null;
    }
}
