/*
 * Adds no code; all behavior is inherited from YSDKWXEntryActivity under this package.
 */
package com.tencent.tmgp.haxy.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {
}
