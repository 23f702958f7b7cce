/*
 * Bridges the login page's JavaScript to native login. Annotated methods are exposed to script in
 * the WebView. init shows the page body, and qqLogin and wechatLogin each start a platform login,
 * close LoginActivity and reset NKBaseSDK's login flags.
 */
package com.miririx;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

/**
 * 被h5用户登录页面调用
 */
public class NKJSObject
{
    // 关联上下文对象，用于执行UI线程
    private LoginActivity mLoginActivity;

    private WebView mWebView;

    // 构造函数
    public NKJSObject(final LoginActivity loginActivity,  final WebView webView)
    {
        this.mLoginActivity = loginActivity;
        this.mWebView = webView;
    }

    // 执行JS
    private void callJavascript(final String url)
    {
        // Bridge methods run off the UI thread, so loadUrl is posted to the activity's UI thread.
        mLoginActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mWebView.loadUrl(url);
            }
        });
    }

    // 显示页面主体
    @JavascriptInterface
    public void init()
    {
        // Runs script in the page that shows the element with id "main".
        callJavascript(String.format("javascript:$('#main').show();"));
    }

    @JavascriptInterface
    public void qqLogin()
    {
        NKLog.MiriRix.e("qq Login");
        NKBaseSDK.getInstance().setTencentLoginType("qq");

        ((SDKTX)SDKTX.getInstance()).setOpenedLoginActivity(false);
        ((SDKTX)SDKTX.getInstance()).qqLogin();
        // finish only schedules closing the activity; the flag updates below still run.
        mLoginActivity.finish();
        NKBaseSDK.getInstance().isLogged = false;
        NKBaseSDK.getInstance().loginCalled = true;
    }

    @JavascriptInterface
    public void wechatLogin()
    {
        NKLog.MiriRix.e("wechat Login");

        NKBaseSDK.getInstance().setTencentLoginType("wechat");
        ((SDKTX)SDKTX.getInstance()).setOpenedLoginActivity(false);
        YSDKApi.login(ePlatform.WX);
        mLoginActivity.finish();
        NKBaseSDK.getInstance().isLogged = false;
        // loginCalled is set only when NKTxUtil.isWxInstalled reports the app is present;
        // otherwise it is cleared.
        if (NKTxUtil.isWxInstalled(mLoginActivity.getApplicationContext())) {
            NKLog.MiriRix.e("已经安装微信");
            NKBaseSDK.getInstance().loginCalled = true;
        }else{
            NKLog.MiriRix.e("没有安装微信");
            NKBaseSDK.getInstance().loginCalled = false;
        }
    }
}
