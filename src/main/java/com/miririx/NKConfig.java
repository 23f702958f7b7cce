/*
 * Loads key/value settings from the nk_config.properties asset into one shared Properties object
 * and answers lookups by fixed keys. init must run before any getter. Until then, or when the
 * asset can't be opened, every getter returns null.
 */
package com.miririx;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The channel's settings, read from assets/nk_config.properties.
 */
public class NKConfig {

    private static NKConfig mInstance = null;
    private final Properties properties = new Properties();

    public static NKConfig getInstatnce() {
        if (mInstance == null) {
            mInstance = new NKConfig();
        }
        return mInstance;
    }

    public void init(Context context) {
        try (InputStream in = context.getAssets().open("nk_config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            NKLog.MiriRix.e(e);
        }
    }

    public String getPlatformID() {
        return properties.getProperty("platform_id");
    }

    public String getGameID() {
        return properties.getProperty("game_id");
    }

    public String getGameName() {
        return properties.getProperty("game_name");
    }

    /**
     * The platform server's base URL, ending in "/".
     */
    public String getPlatformUrl() {
        return properties.getProperty("platform_url");
    }
}
