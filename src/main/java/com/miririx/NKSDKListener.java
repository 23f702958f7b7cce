package com.miririx;

import org.json.JSONObject;

/**
 * Implemented by the game, which hands it to NKBaseSDK.init to receive the SDK's results.
 */
public interface NKSDKListener {
    void onInit(int code, JSONObject result);

    void onLogin(int code, JSONObject result);

    void onPay(int code, JSONObject result);
}
