/*
 * Shows the bundled login page in a full-screen WebView with JavaScript on, and exposes an
 * NKJSObject bound to this activity and view to the page under the name NKJSObject.
 */
package com.miririx;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the H5 login page, whose buttons reach the SDK through NKJSObject.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new NKJSObject(this, webView), "NKJSObject");
        webView.loadUrl("file:///android_asset/login.html");
        // Set after the page starts loading, so the SDK's current activity is the login screen
        // from here on, not the game activity that init stored.
        NKBaseSDK.getInstance().mCurActivity = this;
    }
}
