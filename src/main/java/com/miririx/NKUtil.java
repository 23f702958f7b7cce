/*
 * Small helpers shared by the SDK: a progress dialog that can't be cancelled, a long toast, and
 * the pay callback address.
 */
package com.miririx;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Toast;

public class NKUtil {

    /**
     * Made but not shown; the caller shows it.
     */
    public static Dialog showProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("登录校验中...");
        // Back presses can't dismiss it, so the caller must dismiss it itself.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void showLongToastMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static String getPayCallbackUrl(int platformID) {
        // Appends pay/ and the id to the base URL, so a base "B/" with id 7 gives "B/pay/7"; the
        // result is only correct when the base ends in a slash.
        return NKConfig.getInstatnce().getPlatformUrl() + "pay/" + platformID;
    }
}
