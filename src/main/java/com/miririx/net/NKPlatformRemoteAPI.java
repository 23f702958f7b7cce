/*
 * Sends the platform login check. loginConvert builds the device JSON on the calling thread. A new
 * thread then posts account, token and that JSON's text as a UTF-8 form to the configured base URL
 * plus "login". The reply body is parsed into an NKResult. Either that result or a fixed error
 * message goes back through one main-looper Handler, so callbacks run on the main thread. Each
 * call starts its own thread and HTTP client.
 */
package com.miririx.net;

import android.os.Handler;
import android.os.Looper;

import com.miririx.NKConfig;
import com.miririx.NKDeviceUtil;
import com.miririx.NKLog;
import com.miririx.entity.NKResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Requests to the platform server, made off the UI thread and answered on the main thread.
 */
public class NKPlatformRemoteAPI {

    private static NKPlatformRemoteAPI mInstance = null;
    /**
     * Bound to the main looper when the instance is built, so posts from the worker thread run on
     * the main thread whichever thread first called getIntance.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NKPlatformRemoteAPI getIntance() {
        if (mInstance == null) {
            mInstance = new NKPlatformRemoteAPI();
        }
        return mInstance;
    }

    /**
     * Checks a channel login with the platform; the device part goes with it.
     */
    public void loginConvert(final String account, final String token, final NKHttpCallBack callBack) {
        // Built on the caller's thread before the worker starts; only its toString text is sent.
        final JSONObject device = NKDeviceUtil.getInstance().getNKLoginBaseJson();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The base URL must end in a slash, or "login" is glued onto its last segment.
                    HttpPost post = new HttpPost(NKConfig.getInstatnce().getPlatformUrl() + "login");
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                    nameValuePair.add(new BasicNameValuePair("account", account));
                    nameValuePair.add(new BasicNameValuePair("token", token));
                    nameValuePair.add(new BasicNameValuePair("device", device.toString()));
                    post.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
                    HttpResponse response = new DefaultHttpClient().execute(post);
                    JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                    // Any parsed reply counts as success, whatever the HTTP status or code:
                    // {"code":3} gives code 3 with a null result, and a body with no code gives
                    // -1. Callers must check the code before using the result.
                    final NKResult result = new NKResult(json.optInt("code", -1), json.optJSONObject("result"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    // Any failure lands here and becomes onError: a failed connection, a body that
                    // isn't JSON, or a missing entity.
                    NKLog.MiriRix.e(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The user sees only this fixed message; the exception itself goes
                            // only to the log.
                            callBack.onError("网络异常，请重新登录");
                        }
                    });
                }
            }
        }).start();
    }
}
