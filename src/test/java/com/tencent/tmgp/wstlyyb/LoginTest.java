/*
 * Robolectric tests drive the login flow: MainActivity opens the LoginActivity page, and the
 * page's WebView bridge starts a QQ or WeChat login. That login asks for READ_PHONE_STATE, passes
 * through the YSDK stub and the platform server, and ends in onLogin entries that AppRun.logged
 * and AppRun.result read back. Each test checks the NKDataCenter and NKBaseSDK singletons and the
 * started activities. Where YSDK or the page answer through the main looper, the test steps that
 * looper.
 */
package com.tencent.tmgp.wstlyyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.miririx.LoginActivity;
import com.miririx.NKBaseSDK;
import com.miririx.NKDataCenter;
import com.miririx.NKJSObject;
import com.miririx.wstlapp.view.FloatPopup;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void firstLoginWithQQGoesThroughThePageThePermissionAndThePlatform() throws Exception {
        MainActivity start = AppRun.firstStart().setup().get();
        LoginActivity page = AppRun.loginPage(start);
        WebView webView = AppRun.webView(page);
        // Before the bridge is initialised, the page shows the login.html bundled in the app's
        // assets.
        assertEquals("file:///android_asset/login.html", shadowOf(webView).getLastLoadedUrl());
        NKJSObject bridge = AppRun.bridge(page);
        bridge.init();
        // Idling the main looper runs whatever init posted there, so the URL read next is the
        // script that shows the #main element.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:$('#main').show();", shadowOf(webView).getLastLoadedUrl());

        bridge.qqLogin();
        // qqLogin asks for the phone-state permission before any login; the test reads the first
        // permission of the latest request.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
        AppRun.grantPhoneState(start, true);
        // The login answer comes back asynchronously, so the test waits until an onLogin entry has
        // been logged.
        AppRun.until(() -> AppRun.logged("onLogin"));

        JSONObject result = AppRun.result("onLogin 0");
        // The uuid and token handed to the game must equal the ones the data center stored.
        assertEquals(NKDataCenter.getInstance().getStringData("uuid"), result.getString("uuid"));
        assertEquals(NKDataCenter.getInstance().getStringData("token"), result.getString("token"));
        assertFalse(result.getString("uuid").isEmpty());
        assertEquals("qq", result.getJSONObject("extra").getString("loginType"));
        // cert_state comes from the platform server's loginExtra, which is {"cert_state":true} by
        // default.
        assertTrue(result.getJSONObject("extra").getBoolean("cert_state"));
        assertTrue(page.isFinishing());
        // A successful login closes the page and shows the floating popup over the start activity.
        assertTrue(FloatPopup.getInstance(start).isShowing());
    }

    @Test
    public void returningLoginReplaysYsdksRecordWithoutThePage() throws Exception {
        // The first launch logs in once, so the YSDK stub's static record holds a login for the
        // next launch.
        AppRun.loginWithQQ(AppRun.firstStart().setup().get());
        String uuid = NKDataCenter.getInstance().getStringData("uuid");

        ActivityController<MainActivity> run = AppRun.newStart().create();
        // With a record present, creating the start activity opens no login page.
        assertNull(shadowOf(run.get()).getNextStartedActivity());
        run.start().resume();
        AppRun.until(() -> AppRun.logged("onLogin"));

        // Replaying the stored record must give the game the same uuid as the first login.
        assertEquals(uuid, AppRun.result("onLogin 0").getString("uuid"));
        assertTrue(NKBaseSDK.getInstance().isLogged);
    }

    @Test
    public void refusalsReportFailureAndTheStartReopensThePage() throws Exception {
        // The controller is kept so that each case can pause and resume the start activity, which
        // reopens the page.
        ActivityController<MainActivity> run = AppRun.firstStart().setup();
        MainActivity start = run.get();

        // The platform refuses a login with no token.
        AppRun.bridge(AppRun.loginPage(start)).qqLogin();
        // flag stays 0, which marks a login, but accessToken keeps its empty default, so the
        // platform check fails.
        UserLoginRet noToken = new UserLoginRet();
        noToken.platform = 1;
        noToken.open_id = "A1";
        AppRun.ysdkNotifies(noToken);
        AppRun.until(() -> AppRun.logged("onLogin"));
        assertTrue(AppRun.logged("onLogin -1"));
        assertEquals("登录校验失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(NKDataCenter.getInstance().getStringData("uuid").isEmpty());
        run.pause().resume();

        // YSDK's cancel.
        AppRun.bridge(AppRun.loginPage(start)).qqLogin();
        UserLoginRet cancel = new UserLoginRet();
        cancel.flag = 1001;
        AppRun.ysdkNotifies(cancel);
        // A cancel is reported to the game as code 1, not as the -1 used for a failed check.
        assertTrue(AppRun.logged("onLogin 1"));
        run.pause().resume();

        // WeChat is not installed.
        AppRun.bridge(AppRun.loginPage(start)).wechatLogin();
        // The stub reports WeChat as missing because the com.tencent.mm package is not installed.
        // The stub posts its answer on the main looper, so the toast appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机未安装微信，请安装后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(NKBaseSDK.getInstance().isLogged);
        run.pause().resume();

        // The platform's answer lacks its extra object: the game hears only the failure.
        ShadowLog.clear();
        String extra = AppRun.platform.loginExtra;
        AppRun.platform.loginExtra = null;
        try {
            AppRun.loginWithQQ(start);
        } finally {
            // AppRun.platform is shared with the other tests, so its loginExtra is restored even
            // when the login throws.
            AppRun.platform.loginExtra = extra;
        }
        assertTrue(AppRun.logged("onLogin -1"));
        assertFalse(AppRun.logged("onLogin 0"));
        assertFalse(NKBaseSDK.getInstance().isLogged);
        run.pause().resume();
        // After all four failures, the start activity must still reopen the login page.
        AppRun.loginPage(start);
    }

    @Test
    public void deniedPhonePermissionAsksAgainThenOffersTheSettings() throws Exception {
        MainActivity start = AppRun.firstStart().setup().get();
        AppRun.bridge(AppRun.loginPage(start)).qqLogin();
        // When a rationale is due, a denial makes the app request the permission again.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        ShadowActivity.PermissionsRequest first = shadowOf(start).getLastRequestedPermission();
        AppRun.grantPhoneState(start, false);
        // A new request object shows that the permission was requested a second time.
        assertNotSame(first, shadowOf(start).getLastRequestedPermission());

        // With no rationale due, a denial counts as final, and the app offers its settings dialog
        // instead.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        AppRun.grantPhoneState(start, false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog cannot be dismissed, so the user must use one of its buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The positive button opens this app's details page in the system settings.
        assertEquals("package:com.tencent.tmgp.wstlyyb", settings.getDataString());
        AppRun.loginPage(start);
    }
}
