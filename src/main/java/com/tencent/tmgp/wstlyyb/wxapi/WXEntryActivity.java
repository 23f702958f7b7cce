/*
 * Adds no code; all behavior is inherited from YSDKWXEntryActivity under this package.
 */
package com.tencent.tmgp.wstlyyb.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {
}
