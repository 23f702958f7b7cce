/*
 * Holds the one SDK object the game talks to, created as SDKTX on first use, and the session state
 * every caller shares: login flags, chosen line, pending order, listener and the game and current
 * activities. init has to come first. It stores the activity and listener, initialises stored
 * data, config and device helpers, reads the game name, and calls the channel's sdkInit last. pay
 * keeps its order in a field and then calls sdkPay. The lifecycle hooks are empty here.
 */
package com.miririx;

import android.app.Activity;
import android.content.Intent;

import com.miririx.entity.NKPayInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game's entry to the channel SDK; this build's channel is SDKTX.
 */
public abstract class NKBaseSDK {

    /**
     * Null until the first getInstance call; nothing in this class resets it.
     */
    private static NKBaseSDK mInstance = null;
    /**
     * One worker thread shared by every caller of getSingleThreadPool, so tasks submitted to it
     * run one at a time in submission order.
     */
    private static final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    /**
     * logout clears both flags together with the stored uuid and token.
     */
    public boolean isLogged = false;
    public boolean loginCalled = false;
    public String gameName;
    public String lineID;
    public String lineName;
    public String tencentLoginType;
    public NKPayInfo payInfo;
    public Activity mGameActivity;
    /**
     * Starts as the game activity in init; LoginActivity replaces it when the login page is
     * created.
     */
    public Activity mCurActivity;
    public NKSDKListener listener;

    public static NKBaseSDK getInstance() {
        if (mInstance == null) {
            mInstance = new SDKTX();
        }
        return mInstance;
    }

    public abstract int getPlatformID();

    public abstract String getVersion();

    public abstract boolean hasUserCenter();

    public abstract boolean hasQuitPanel();

    public abstract void sdkInit();

    public abstract void sdkPay();

    public abstract void switchAccount(String lineID, String lineName);

    /**
     * Order matters: NKConfig must be initialised before gameName is read, and sdkInit runs only
     * after every helper has its context.
     */
    public void init(Activity activity, NKSDKListener listener) {
        this.mGameActivity = activity;
        this.mCurActivity = activity;
        this.listener = listener;
        NKDataCenter.getInstance().init(activity);
        NKConfig.getInstatnce().init(activity);
        NKDeviceUtil.getInstance().init(activity);
        gameName = NKConfig.getInstatnce().getGameName();
        sdkInit();
    }

    /**
     * Here login only records the line id and name; it opens nothing by itself.
     */
    public void login(String lineID, String lineName) {
        this.lineID = lineID;
        this.lineName = lineName;
    }

    /**
     * Drops the stored login, so the next login shows the login page.
     */
    public void logout() {
        isLogged = false;
        loginCalled = false;
        // Once the keys are removed, getStringData answers "" for them, the same as for keys never
        // stored.
        NKDataCenter.getInstance().delData("uuid");
        NKDataCenter.getInstance().delData("token");
    }

    /**
     * The order is stored before sdkPay runs, so it is readable from payInfo inside it.
     */
    public void pay(NKPayInfo payInfo) {
        this.payInfo = payInfo;
        sdkPay();
    }

    public String getGameID() {
        return NKConfig.getInstatnce().getGameID();
    }

    public void setTencentLoginType(String tencentLoginType) {
        this.tencentLoginType = tencentLoginType;
    }

    public ExecutorService getSingleThreadPool() {
        return singleThreadPool;
    }

    /**
     * These hooks do nothing in this class; MainActivity forwards each of its matching callbacks
     * to them.
     */
    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
