package com.miririx;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values that outlive a launch (uuid, token, device id, an unconfirmed order), in SharedPreferences.
 */
public class NKDataCenter {

    private static NKDataCenter mInstance = null;
    private SharedPreferences preferences;

    public static NKDataCenter getInstance() {
        if (mInstance == null) {
            mInstance = new NKDataCenter();
        }
        return mInstance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("nk_data", Context.MODE_PRIVATE);
    }

    /**
     * "" when the key is unset.
     */
    public String getStringData(String key) {
        return preferences.getString(key, "");
    }

    public void putData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void delData(String key) {
        preferences.edit().remove(key).apply();
    }
}
