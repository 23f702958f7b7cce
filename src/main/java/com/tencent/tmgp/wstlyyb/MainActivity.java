/*
 * The game's launch screen and its NKSDKListener. onCreate passes itself to init as both activity
 * and listener. Init's result arrives in onInit, which on code 0 asks for a login on line "1". A
 * successful onLogin shows the floating ball, and onDestroy releases it before the SDK's teardown.
 * Every other lifecycle callback calls super first and then the matching NKBaseSDK hook.
 */
package com.tencent.tmgp.wstlyyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.miririx.NKBaseSDK;
import com.miririx.NKLog;
import com.miririx.NKSDKListener;
import com.miririx.wstlapp.view.FloatPopup;

import org.json.JSONObject;

/**
 * The app's start: sets the channel SDK going, forwards the lifecycle to it and takes its results.
 */
public class MainActivity extends Activity implements NKSDKListener {

    /**
     * Null until a login succeeds; it stays null if none does, which is why onDestroy checks it.
     */
    private FloatPopup floatPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the SDK's onCreate hook, so the activity, listener, config and stored
        // data are in place when the hook runs.
        NKBaseSDK.getInstance().init(this, this);
        NKBaseSDK.getInstance().onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NKBaseSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NKBaseSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NKBaseSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // BallTest expects the ball to stop showing once this activity is destroyed.
        if (floatPopup != null) {
            floatPopup.release();
        }
        NKBaseSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NKBaseSDK.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NKBaseSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NKBaseSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NKBaseSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onInit(int code, JSONObject result) {
        NKLog.MiriRix.d("onInit " + code + " " + result);
        // Any non-zero init code is only logged, and no login starts.
        if (code == 0) {
            // AccountTest makes the same call and then expects the login page to open.
            NKBaseSDK.getInstance().login("1", "1区");
        }
    }

    @Override
    public void onLogin(int code, JSONObject result) {
        NKLog.MiriRix.d("onLogin " + code + " " + result);
        // The tests find results by reading these MiriRix log lines back; any failure code only
        // reaches the log.
        if (code == 0) {
            floatPopup = FloatPopup.getInstance(this);
            floatPopup.show();
        }
    }

    @Override
    public void onPay(int code, JSONObject result) {
        // Pay results are only logged here.
        NKLog.MiriRix.d("onPay " + code + " " + result);
    }
}
