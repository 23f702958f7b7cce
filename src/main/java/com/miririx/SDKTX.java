/*
 * Connects YSDK to the NKBaseSDK contract: lifecycle calls are forwarded to YSDKApi, and login and
 * recharge outcomes reach the game through the base listener. A login result comes either from
 * OnLoginNotify or from the saved record replayed in login(), and goes to handleLogin. handleLogin
 * verifies open_id and the access token with the platform server, and checkLoginConvert then
 * stores token, uuid, pf, pfKey, openID and payToken. handleLogined and startLogin filter out
 * duplicate or unrequested results. Recharge stores its order ID under PayOrderID;
 * checkOrderNotify posts it with the session fields until the server answers 200, and an order
 * still stored is re-sent at the next pay or verified login.
 */
package com.miririx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.miririx.entity.NKResult;
import com.miririx.net.NKHttpCallBack;
import com.miririx.net.NKPlatformRemoteAPI;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯SDK
 */
public class SDKTX extends NKBaseSDK {

    /**
     * Key under which NKDataCenter keeps the order ID of a recharge whose server notification is
     * not yet confirmed; a non-empty value means a notification is still owed.
     */
    private static final String PAY_ORDER_ID = "PayOrderID";
    /**
     * Set when showLoginActivity starts LoginActivity and cleared when a verified login finishes
     * it or through setOpenedLoginActivity, so at most one login screen is opened at a time.
     */
    private boolean openedLoginActivity = false;
    /**
     * Stays false until the game calls login, so OnLoginNotify ignores the automatic login YSDK
     * reports when the app starts.
     */
    private boolean startLogin = false;
    /**
     * True while handleLogin processes a result, including the server round trip; login and
     * OnLoginNotify skip new results while it is set. Every branch of handleLogin and both server
     * callbacks reset it to false.
     */
    private boolean handleLogined = false;

    @Override
    public int getPlatformID() {
        // The platform ID is kept as a string in NKConfig; parseInt throws NumberFormatException
        // if it is not numeric. The same value selects the pay callback URL in checkOrderNotify.
        return Integer.parseInt(NKConfig.getInstatnce().getPlatformID());
    }

    @Override
    public String getVersion() {
        return YSDKApi.getVersion();
    }

    @Override
    public boolean hasUserCenter() {
        return false;
    }

    @Override
    public boolean hasQuitPanel() {
        return false;
    }

    @Override
    public void sdkInit() {
        // Only logs; the YSDK setup and listener registration happen in onCreate.
        NKLog.MiriRix.d("gameID=" + getGameID() + " gameName=" + gameName);
    }

    @Override
    public void login(String lineID, String lineName) {
        // Set before the guard, so even a repeated call lets OnLoginNotify handle results from now
        // on.
        startLogin = true;
        NKLog.MiriRix.d("TX.LineID=====" + lineID + "     lineName====" + lineName + "" +
                "====tencenLog===:" + tencentLoginType + "====ysdk version" + getVersion());
        // A new attempt starts only when no login is in progress and none has completed; otherwise
        // the call only logs.
        if (!loginCalled && !isLogged) {
            super.login(lineID, lineName);
            // An empty stored uuid means no earlier server-verified login, so the user picks a
            // platform in LoginActivity. Otherwise YSDK's saved login record is passed to
            // handleLogin as if it were a fresh result, which verifies it with the server again.
            if(NKDataCenter.getInstance().getStringData("uuid").isEmpty())
                showLoginActivity();
            else {
                // getLoginRecord fills this object with the last YSDK login state; its flag then
                // selects the branch in handleLogin.
                UserLoginRet ret = new UserLoginRet();
                YSDKApi.getLoginRecord(ret);
                NKLog.MiriRix.d("start handle login");
                if (handleLogined)
                    NKLog.MiriRix.d("handle login now");
                else
                    handleLogin(ret);
            }
        } else
            NKLog.MiriRix.d("正在登录");
    }


    /**
     * Zone ID passed as the first argument of the recharge call.
     */
    String txZoneId = "1";

    @Override
    public void switchAccount(String lineID, String lineName) {
        // Clears both the base state and the YSDK session first, then starts a new login on the
        // given line.
        logout();
        login(lineID, lineName);
    }

    /**
     * Session values set by checkLoginConvert (loginType by handleLogin) and sent with every order
     * notification; they stay null until a login succeeds.
     */
    private String pf;
    private String pfKey;
    private String payToken;
    private String openID;
    private String loginType;

    @Override
    public void sdkPay() {
        // A still-stored order ID belongs to an earlier recharge whose notification was never
        // confirmed, so it is re-sent before the new order overwrites the key.
        if (!"".equals(NKDataCenter.getInstance().getStringData(PAY_ORDER_ID))) {
            checkOrderNotify(NKDataCenter.getInstance().getStringData(PAY_ORDER_ID));
        }
        NKDataCenter.getInstance().putData(PAY_ORDER_ID, payInfo.getOrderID());
        // The drawable named zhetian_zuanshi is decoded and PNG-encoded into the byte array passed
        // to recharge. The drawable must exist; otherwise bmp is null and compress throws.
        Bitmap bmp = BitmapFactory.decodeResource(mGameActivity.getApplicationContext().getResources(), mGameActivity.getResources().getIdentifier("zhetian_zuanshi", "drawable", mGameActivity.getPackageName()));
        NKLog.MiriRix.d("开始支付");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appResData = baos.toByteArray();
        YSDKApi.recharge(txZoneId, payInfo.getAmount() + "",
                false, appResData, payInfo.getExtra(), new PayListener() {
                    @Override
                    public void OnPayNotify(PayRet ret) {
                        NKLog.MiriRix.d(ret.toString());
                        // resultCode ends as 0 when ret.ret is 0 and payState is 0 or has no case.
                        // For example ret.ret 0 with payState 2 gives -1, and a non-zero ret.ret
                        // with flag 4001 gives 1.
                        int resultCode = 0;
                        if (ret.ret == 0) {
                            switch (ret.payState) {
                                case 0:
                                    // 支付成功
                                    checkOrderNotify(payInfo.getOrderID());
                                    break;
                                case -1:
                                case 2:
                                    // Every non-success path removes the stored order ID, so the
                                    // order is not notified later.
                                    NKDataCenter.getInstance().delData(PAY_ORDER_ID);
                                    resultCode = -1;
                                    break;
                                case 1:
                                    NKDataCenter.getInstance().delData(PAY_ORDER_ID);
                                    resultCode = 1;
                                    break;
                            }
                        } else {
                            // 支付失败
                            switch (ret.flag) {
                                case 4001:
                                    NKDataCenter.getInstance().delData(PAY_ORDER_ID);
                                    resultCode = 1;
                                    break;
                                default:
                                    NKDataCenter.getInstance().delData(PAY_ORDER_ID);
                                    resultCode = -1;
                                    break;
                            }
                        }
                        // The game receives the same code plus the order ID; if put throws, the
                        // listener still gets the partly filled object.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("result", resultCode);
                            json.put("orderID", payInfo.getOrderID());
                        } catch (JSONException e) {
                            NKLog.MiriRix.d(e);
                        }
                        listener.onPay(resultCode, json);
                    }
                });
    }

    @Override
    public void logout() {
        // Ends the base login state and the YSDK session together.
        super.logout();
        YSDKApi.logout();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YSDKApi.onCreate(mGameActivity);
        // The launch intent is passed to YSDK here, as onNewIntent does for later intents.
        YSDKApi.handleIntent(mGameActivity.getIntent());
        // 设置登录态的监听
        YSDKApi.setUserListener(new UserListener() {
            // 登录结果回调
            public void OnLoginNotify(UserLoginRet userLoginRet) {
                NKLog.MiriRix.d("OnLoginNotify");
                if (userLoginRet == null) {
                    NKLog.MiriRix.d("userLoginRet");
                    return;
                }
                if (!startLogin) {
                    NKLog.MiriRix.d("APP启动自动登录的，暂不处理，要不然APP一启动，马上会自动登录校验成功");
                    return;
                }
                // Results that arrive while handleLogin is still busy are logged and dropped.
                if (handleLogined)
                    NKLog.MiriRix.d("handle login now");
                else
                    handleLogin(userLoginRet);
            }

            public void OnWakeupNotify(WakeupRet wakeupRet) {
                NKLog.MiriRix.d("OnWakeupNotify");
                // Flags 3302 and 3303 leave the session unchanged; flag 3301 switches account on
                // the current line, and any other flag logs out.
                if (3302 != wakeupRet.flag && wakeupRet.flag != 3303) {
                    if (wakeupRet.flag == 3301)
                        switchAccount(lineID, lineName);
                    else
                        logout();
                }
            }

            public void OnRelationNotify(UserRelationRet relationRet) {
                NKLog.MiriRix.d("OnRelationNotify");
                // Collects flag, msg and platform, plus the first person's profile fields when
                // persons is non-empty, into one text.
                String result = "";
                result = result + "flag:" + relationRet.flag + "\n";
                result = result + "msg:" + relationRet.msg + "\n";
                result = result + "platform:" + relationRet.platform + "\n";

                if (relationRet.persons != null && relationRet.persons.size() > 0) {
                    PersonInfo personInfo = relationRet.persons.firstElement();

                    String nick_name = "nick_name: " + personInfo.nickName + "\n";
                    String open_id = "open_id: " + personInfo.openId + "\n";
                    String user_id = "userId: " + personInfo.userId + "\n";
                    String gender = "gender: " + personInfo.gender + "\n";
                    String picture_small = "picture_small: " + personInfo.pictureSmall + "\n";
                    String picture_middle = "picture_middle: " + personInfo.pictureMiddle + "\n";
                    String picture_large = "picture_large: " + personInfo.pictureLarge + "\n";
                    String provice = "provice: " + personInfo.province + "\n";
                    String city = "city: " + personInfo.city + "\n";
                    String country = "country: " + personInfo.country + "\n";

                    result += "UserInfoResponse json: \n" + nick_name + open_id + user_id + gender + picture_small + picture_middle
                            + picture_large + provice + city + country;
                } else {
                    result = result + "relationRet.persons is bad";
                }
            }
        });
        // Crash reports get no extra data: an empty byte array and a null message.
        YSDKApi.setBuglyListener(new BuglyListener() {
            public byte[] OnCrashExtDataNotify() {
                return new byte[0];
            }

            @Override
            public String OnCrashExtMessageNotify() {
                return null;
            }
        });
        NKLog.MiriRix.d("初始化成功");
        // Initialization is reported to the listener with code 0 and a result field of 0.
        JSONObject json = new JSONObject();
        try {
            json.put("result", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onInit(-1, json);
        }
        listener.onInit(0, json);
    }

    @Override
    public void onResume() {
        super.onResume();
        YSDKApi.onResume(mGameActivity);
        // When a line is chosen but no login has succeeded or is in progress, returning to the
        // game reopens the login screen, for example after the user leaves the settings page.
        // showLoginActivity itself skips if a login screen is already open.
        if(!TextUtils.isEmpty(lineID)&&!isLogged&&!loginCalled) {
            NKLog.MiriRix.d("onResume: showLoginActivity()");
            showLoginActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        YSDKApi.onPause(mGameActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        YSDKApi.onStop(mGameActivity);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        YSDKApi.onDestroy(mGameActivity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YSDKApi.handleIntent(intent);
    }

    /**
     * Request code shared by the permission request and onActivityResult; both paths lead back to
     * QQ login.
     */
    private final static int REQUEST_PERMISSION_CODE = 20180320;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YSDKApi.onActivityResult(requestCode, resultCode, data);
        NKLog.MiriRix.d("onActivityResult" + requestCode + " " + resultCode);
        // A result carrying the permission request code runs qqLogin again, which checks the
        // permission once more.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            qqLogin();
        }
    }

    /**
     * A tencentLoginType of "qq" goes through the phone-state permission check before logging in
     * with QQ; any other value logs in with WX directly.
     */
    protected void qqLogin() {
        if (NKBaseSDK.getInstance().tencentLoginType.equals("qq")) {
            checkPermission();
        } else {
            YSDKApi.login(ePlatform.WX);
        }
    }

    private void checkPermission() {
        // Runtime permissions exist only from API 23; older versions log in with QQ at once. When
        // the permission is missing, the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int phonePermission = mGameActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (phonePermission != PackageManager.PERMISSION_GRANTED) {
                NKLog.MiriRix.d("requestPermission");
                mGameActivity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_CODE);
            } else {
                YSDKApi.login(ePlatform.QQ);
            }
        } else {
            YSDKApi.login(ePlatform.QQ);
        }
    }


    @Override
    public void onRestart() {
        super.onRestart();
        YSDKApi.onRestart(mGameActivity);
    }

    /**
     * Turns one YSDK login result into a login report for the game. Flag 0 starts server
     * verification, whose outcome is reported by checkLoginConvert or loginConvertFailed. Flags
     * 1001 and 2002 report code 1. Every other flag logs out and reports -1, and the commented
     * ones also show a toast first.
     */
    private void handleLogin(final UserLoginRet userLoginRet) {
        // Set first so that the duplicate checks in login and OnLoginNotify see it; loginCalled is
        // cleared so that onResume can reopen the login screen once this attempt ends without a
        // login.
        handleLogined = true;
        loginCalled = false;
        NKLog.MiriRix.d("userLoginRet.flag" + userLoginRet.flag);
        // Holds result 1 and is passed with code 1 for flags 1001 and 2002.
        JSONObject cancelErrorJson = new JSONObject();
        try {
            cancelErrorJson.put("result", 1);
        } catch (JSONException e) {
            handleLogined = false;
            NKLog.MiriRix.d("回调登录");
            NKBaseSDK.getInstance().listener.onLogin(-1, new JSONObject());
            e.printStackTrace();
        }
        switch (userLoginRet.flag) {
            case 0:
                // Platform 1 is labeled "qq" and platform 2 "wechat"; for any other platform
                // loginType keeps its previous value.
                if (userLoginRet.platform == 1) {
                    loginType = "qq";
                } else if (userLoginRet.platform == 2) {
                    loginType = "wechat";
                }
                NKLog.MiriRix.d("SDK登录成功了");

                // The progress dialog and the request start on the UI thread; both server
                // callbacks clear handleLogined whether the server answers or the request fails.
                mGameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                        // The account is sent as loginType@open_id, for example "qq@" followed by
                        // the open_id, together with the access token the server uses to check it.
                        NKPlatformRemoteAPI.getIntance().loginConvert(loginType + "@" + userLoginRet.open_id, userLoginRet.getAccessToken(), new NKHttpCallBack() {
                            @Override
                            public void onSuccess(NKResult nkResult) {
                                handleLogined = false;
                                hideProgressDialog();
                                // Code 0 means the server handled the request; checkLoginConvert
                                // then decides from the result body whether the login holds.
                                if (nkResult.getCode() == 0)
                                    checkLoginConvert(nkResult.getResult(), userLoginRet);
                                else
                                    loginConvertFailed("登录校验失败，请重新登录");

                            }

                            @Override
                            public void onError(String errorMessage) {
                                handleLogined = false;
                                loginConvertFailed(errorMessage);
                                hideProgressDialog();
                            }
                        });
                    }
                });

                break;
            case 1001:
                handleLogined = false;
                NKLog.MiriRix.d("回调登录");
                NKBaseSDK.getInstance().listener.onLogin(1, cancelErrorJson);
                break;
            case 1002:
                handleLogined = false;
                logout();//注销下
                NKBaseSDK.getInstance().listener.onLogin(-1, new JSONObject());
                break;
            case 2000://未安装微信
                handleLogined = false;
                logout();
                Toast.makeText(mGameActivity, "手机未安装微信，请安装后重试", Toast.LENGTH_SHORT).show();
                NKBaseSDK.getInstance().listener.onLogin(-1, new JSONObject());
                break;
            case 2001://微信版本不支持
                handleLogined = false;
                logout();
                Toast.makeText(mGameActivity, "手机微信版本太低，请升级后重试", Toast.LENGTH_SHORT).show();
                NKBaseSDK.getInstance().listener.onLogin(-1, new JSONObject());
                break;
            case 1005://手Q版本太低
                handleLogined = false;
                logout();
                Toast.makeText(mGameActivity, "手机手Q版本太低，请升级后重试", Toast.LENGTH_SHORT).show();
                NKLog.MiriRix.d("回调登录");
                NKBaseSDK.getInstance().listener.onLogin(-1, new JSONObject());
                break;
            case 2002:
                handleLogined = false;
                // Clears the base login flags without logging out of YSDK, then reports code 1
                // with cancelErrorJson.
                isLogged = false;
                loginCalled = false;
                NKBaseSDK.getInstance().listener.onLogin(1, cancelErrorJson);
                break;
            default:
                handleLogined = false;
                logout();
                NKBaseSDK.getInstance().listener.onLogin(-1, new JSONObject());
                break;
        }
    }

    /**
     * Completes a login once the server's result field is true. It fills the pay session fields,
     * stores token and uuid, re-sends any pending order, reads cert_state from the extra JSON,
     * closes LoginActivity if it is in front, and reports code 0. Each failure path reports -1
     * through loginConvertFailed.
     */
    private void checkLoginConvert(JSONObject jsonObject, UserLoginRet userLoginRet) {
        if (jsonObject.optBoolean("result")) {
            NKLog.MiriRix.d("checkLoginConvert success");
            pf = userLoginRet.pf;
            pfKey = userLoginRet.pf_key;
            openID = userLoginRet.open_id;
            // payToken depends on the platform: the pay token for 1 and the access token for 2.
            // Any other platform fails the login before token or uuid is stored.
            if (userLoginRet.platform == 1)
                payToken = userLoginRet.getPayToken();
            else if (userLoginRet.platform == 2)
                payToken = userLoginRet.getAccessToken();
            else {
                loginConvertFailed("登录校验失败，请重新登录");
                NKLog.MiriRix.d("userLoginRet platform is not right");
                return;
            }
            // A non-empty stored uuid later lets login() replay the YSDK record instead of opening
            // LoginActivity.
            NKDataCenter.getInstance().putData("token", jsonObject.optString("token"));
            NKDataCenter.getInstance().putData("uuid", jsonObject.optString("uuid"));
            NKBaseSDK.getInstance().isLogged = true;
            // The order is re-sent only after the session fields above are filled, because
            // checkOrderNotify posts them.
            if (!"".equals(NKDataCenter.getInstance().getStringData(PAY_ORDER_ID))) {
                checkOrderNotify(NKDataCenter.getInstance().getStringData(PAY_ORDER_ID));
            }
            boolean certState = false;
            // extra is itself JSON text, for example {"cert_state":true} gives certState true.
            // optString returns "" when the field is missing, which does not parse, so isLogged is
            // reset and the login fails.
            String extra = jsonObject.optString("extra");
            try {
                certState = new JSONObject(extra).optBoolean("cert_state");
                NKLog.MiriRix.d("cert state = " + certState);
            } catch (JSONException e) {
                NKBaseSDK.getInstance().isLogged = false;
                loginConvertFailed("登录校验失败，请重新登录");
                NKLog.MiriRix.d("登录校验失败，请重新登录" + e.getMessage());
                return;
            }

            // The game receives result 0, the stored uuid and token, and an extra object holding
            // open_id as uuid, cert_state and the login type name.
            JSONObject json = new JSONObject();
            try {
                json.put("result", 0);
                json.put("uuid", NKDataCenter.getInstance().getStringData("uuid"));
                json.put("token", NKDataCenter.getInstance().getStringData("token"));
                JSONObject jsonObjectExtra = new JSONObject();
                jsonObjectExtra.put("uuid", userLoginRet.open_id);
                jsonObjectExtra.put("cert_state", certState);
                if (userLoginRet.platform == 1)
                    jsonObjectExtra.put("loginType", "qq");
                else if (userLoginRet.platform == 2)
                    jsonObjectExtra.put("loginType", "wechat");
                else
                    jsonObjectExtra.put("loginType", "unknown");
                json.put("extra", jsonObjectExtra);
                NKLog.MiriRix.d("回调登录");
                // If LoginActivity is the current activity it is finished before reporting, and
                // the flag is cleared so it can be opened again.
                if (NKBaseSDK.getInstance().mCurActivity instanceof LoginActivity) {
                    NKLog.MiriRix.d("关掉打开的LoginActivity");
                    openedLoginActivity = false;
                    NKBaseSDK.getInstance().mCurActivity.finish();
                }
                NKBaseSDK.getInstance().listener.onLogin(0, json);
            } catch (JSONException e) {
                loginConvertFailed("登录校验失败，请重新登录");
                NKLog.MiriRix.d("登录校验失败，请重新登录" + e.getMessage());
            }
        } else {
            NKLog.MiriRix.d("checkLoginConvert failed");
            loginConvertFailed("登录校验失败，请重新登录");
        }
    }

    /**
     * Every verification failure shows the message as a long toast and reports -1 with empty JSON.
     */
    private void loginConvertFailed(String message) {
        NKUtil.showLongToastMessage(mGameActivity, message);
        NKBaseSDK.getInstance().listener.onLogin(-1, new JSONObject());
    }

    /**
     * Runs on the base single-thread pool, so the network work stays off the calling thread and
     * notifications run one after another.
     */
    private void checkOrderNotify(final String orderID) {
        NKLog.MiriRix.d("检查订单通知");
        getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 最多重试5次，每次间隔3秒
                    for (int i = 5; i > 0; i--) {
                        HttpClient client = new DefaultHttpClient();
                        NKLog.MiriRix.d(NKUtil.getPayCallbackUrl(getPlatformID()));
                        HttpPost post = new HttpPost(NKUtil.getPayCallbackUrl(getPlatformID()));
                        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                        nameValuePair.add(new BasicNameValuePair("orderID", orderID));
                        nameValuePair.add(new BasicNameValuePair("pf", pf));
                        nameValuePair.add(new BasicNameValuePair("pfKey", pfKey));
                        nameValuePair.add(new BasicNameValuePair("openID", openID));
                        nameValuePair.add(new BasicNameValuePair("payToken", payToken));
                        nameValuePair.add(new BasicNameValuePair("loginType", loginType));
                        try {
                            // If encoding fails, the request is still sent, without a form body.
                            post.setEntity(new UrlEncodedFormEntity(nameValuePair));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        HttpResponse response = null;
                        try {
                            response = client.execute(post);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A failed execute leaves response null, which counts as a failed attempt
                        // and leads to the 3-second sleep.
                        if (response != null && response.getStatusLine().getStatusCode() == 200) {
                            NKDataCenter.getInstance().delData(PAY_ORDER_ID);
                            NKLog.MiriRix.d("回调成功");
                            return;
                        } else {
                            if (response != null) {
                                NKLog.MiriRix.d("回调的statusCode=" + response.getStatusLine().getStatusCode());
                                NKLog.MiriRix.d("toString=" + response.toString());
                            }
                            Thread.sleep(3000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Request code for LoginActivity; onActivityResult in this class only forwards it to YSDK and
     * the base class.
     */
    private static int CODE_TYPE_PICK_LOGIN = 101;

    private void showLoginActivity() {
        NKLog.MiriRix.d("是否已经打开Login Activity=" + openedLoginActivity);
        // Opens the screen only when a line has been chosen and no login screen is already open.
        if(!TextUtils.isEmpty(lineID)&&!openedLoginActivity) {
            NKLog.MiriRix.d("打开了一个LoginActivity");
            openedLoginActivity = true;
            Intent intent = new Intent(mGameActivity, LoginActivity.class);
            mGameActivity.startActivityForResult(intent, CODE_TYPE_PICK_LOGIN);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NKLog.MiriRix.d("onRequestPermissionsResult");
        // Each granted entry starts a QQ login. For a denial, a false
        // shouldShowRequestPermissionRationale leads to the settings dialog; a true one asks for
        // the permission again at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == SDKTX.REQUEST_PERMISSION_CODE) {
                int len = grantResults.length;
                for (int i = 0; i < len; i++) {
                    int result = grantResults[i];
                    if (result == PackageManager.PERMISSION_GRANTED)
                        YSDKApi.login(ePlatform.QQ);
                    else {
                        if (!mGameActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                            NKLog.MiriRix.d("shouldShowRequestPermissionRationale");
                            displayPermissionRemindAndExit(mGameActivity);
                        } else {
                            NKLog.MiriRix.d("requestPermissions");
                            mGameActivity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_CODE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a dialog that can only be closed through its two buttons. Confirm opens the app's
     * settings page, or the general settings if that fails, and Cancel does not. Both reopen the
     * login screen.
     */
    private void displayPermissionRemindAndExit(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("WifiManager");
        builder.setMessage("为了保证您能使用qq登录成功，请提供电话权限");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent localIntent = new Intent();
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From API 9 the app details page is opened by action and package URI; below
                    // that, the settings app's InstalledAppDetails is named directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", mGameActivity.getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        localIntent.setAction(Intent.ACTION_VIEW);
                        localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        localIntent.putExtra("com.android.settings.ApplicationPkgName", mGameActivity.getPackageName());
                    }
                    // The login screen is started before settings, so leaving settings returns the
                    // user to it.
                    showLoginActivity();
                    mGameActivity.startActivity(localIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent(
                            Settings.ACTION_SETTINGS);
                    showLoginActivity();
                    mGameActivity.startActivity(intent);
                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoginActivity();
            }
        });
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Public setter so that code outside this class can reset the flag and let showLoginActivity
     * open the screen again.
     */
    public void setOpenedLoginActivity(boolean openedLoginActivity) {
        this.openedLoginActivity = openedLoginActivity;
    }




    private Dialog progressDialog = null;
    /**
     * Posted to the UI thread; a new dialog is made only when none exists or the last one is no
     * longer showing, so repeated calls don't stack dialogs.
     */
    private void showProgressDialog() {
        NKLog.MiriRix.d("showProgressDialog");
        mGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog == null
                        || !progressDialog.isShowing()) {
                    progressDialog = NKUtil.showProgressDialog(mGameActivity);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Dismisses on the UI thread but keeps the reference; the next showProgressDialog sees it is
     * not showing and builds a new one.
     */
    private void hideProgressDialog() {
        NKLog.MiriRix.d("hideProgressDialog");
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
