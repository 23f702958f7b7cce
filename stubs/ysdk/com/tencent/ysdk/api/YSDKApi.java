/*
 * Stand-in for Tencent YSDK (sign-in and billing), which no registry serves: only what the app calls.
 * A login makes a new record at once, with no QQ or WeChat app in between; recharge answers unpaid
 * unless a test's own call to setRechargePaid says otherwise. Results come on the main thread.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.UUID;

public class YSDKApi {

    /** The intent extra that carries a wakeup flag. */
    public static final String WAKEUP_FLAG = "wakeup_flag";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context context;
    private static UserListener userListener;
    private static UserLoginRet record;
    private static boolean rechargePaid = false;

    /**
     * This stub returns a fixed value, unlike YSDK, which reports its own version.
     */
    public static String getVersion() {
        return "stand-in";
    }

    public static void onCreate(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /**
     * This stub drops the listener, so crash callbacks never reach it, unlike YSDK, which
     * registers it.
     */
    public static void setBuglyListener(BuglyListener listener) {
    }

    public static void login(ePlatform platform) {
        final UserLoginRet ret = new UserLoginRet();
        if (platform == ePlatform.WX && !isInstalled("com.tencent.mm")) {
            ret.flag = 2000;
        } else {
            ret.platform = platform == ePlatform.QQ ? 1 : 2;
            ret.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            ret.pf = "desktop_m_" + platform.name().toLowerCase();
            ret.pf_key = UUID.randomUUID().toString();
            ret.accessToken = UUID.randomUUID().toString();
            ret.payToken = UUID.randomUUID().toString();
            record = ret;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                userListener.OnLoginNotify(ret);
            }
        });
    }

    /**
     * Fills ret with the last login, or flag -1 when nobody is logged in.
     */
    public static void getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            ret.flag = -1;
            return;
        }
        ret.flag = 0;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.accessToken = record.accessToken;
        ret.payToken = record.payToken;
    }

    public static void logout() {
        record = null;
    }

    public static void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra(WAKEUP_FLAG) && userListener != null) {
            WakeupRet ret = new WakeupRet();
            ret.flag = intent.getIntExtra(WAKEUP_FLAG, 0);
            userListener.OnWakeupNotify(ret);
        }
    }

    /**
     * This stub ignores the zone, amount and other order arguments and decides the answer only
     * from rechargePaid, unlike YSDK, which passes them to its billing.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, final PayListener listener) {
        final PayRet ret = new PayRet();
        if (!rechargePaid) {
            ret.ret = 1;
            ret.flag = 4001;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    /** For tests only: whether recharge answers paid. */
    public static void setRechargePaid(boolean paid) {
        rechargePaid = paid;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
