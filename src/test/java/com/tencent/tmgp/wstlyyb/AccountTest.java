/*
 * Logs in once through the page's QQ button, then delivers wake-up intents with different flag
 * values. It checks which flags leave the session as it was, which log out and reopen the login
 * page, and which log out without opening anything.
 */
package com.tencent.tmgp.wstlyyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.miririx.NKBaseSDK;
import com.miririx.NKDataCenter;
import com.tencent.tmgp.wstlyyb.wxapi.WXEntryActivity;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Builds an intent whose only extra is the wake-up flag.
     */
    private static Intent wakeup(int flag) {
        return new Intent().putExtra(YSDKApi.WAKEUP_FLAG, flag);
    }

    @Test
    public void wakeupFlagsSwitchAccountChangeNothingOrLogOut() throws Exception {
        // firstStart clears YSDK's stored login and resets the app's singletons, and setup runs
        // the activity's create and resume.
        ActivityController<MainActivity> run = AppRun.firstStart().setup();
        MainActivity start = run.get();
        AppRun.loginWithQQ(start);

        // 3302 from WeChat's entry and 3303 from the start change nothing.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wakeup(3302)).setup().get();
        // The entry activity finishes itself as soon as it is created.
        assertTrue(entry.isFinishing());
        // newIntent reaches MainActivity.onNewIntent, which forwards the intent to the SDK's hook.
        run.newIntent(wakeup(3303));
        assertTrue(NKBaseSDK.getInstance().isLogged);

        // 3301 switches account: the login page again, here for WeChat.
        run.newIntent(wakeup(3301));
        assertFalse(NKBaseSDK.getInstance().isLogged);
        // A removed key reads back as "", the same as one never stored.
        assertEquals("", NKDataCenter.getInstance().getStringData("uuid"));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installs a package under that name before the page's wechatLogin button is used.
        shadowOf(start.getPackageManager()).installPackage(weChat);
        // Clears the log so that until waits for this login's onLogin line and not the first
        // login's, which would match at once.
        ShadowLog.clear();
        AppRun.bridge(AppRun.loginPage(start)).wechatLogin();
        AppRun.until(() -> AppRun.logged("onLogin"));
        assertEquals("wechat", AppRun.result("onLogin 0").getJSONObject("extra").getString("loginType"));

        // Any other flag logs out, without the page; the game's next login shows it.
        run.newIntent(wakeup(3000));
        assertFalse(NKBaseSDK.getInstance().isLogged);
        assertEquals("", NKDataCenter.getInstance().getStringData("uuid"));
        // This flag starts no activity, unlike 3301.
        assertNull(shadowOf(start).getNextStartedActivity());
        // The same login call MainActivity makes after init succeeds.
        NKBaseSDK.getInstance().login("1", "1区");
        AppRun.loginPage(start);
    }
}
