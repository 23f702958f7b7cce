/*
 * Reports whether the fixed package name is installed, by asking PackageManager for its package
 * info.
 */
package com.miririx;

import android.content.Context;
import android.content.pm.PackageManager;

public class NKTxUtil {
    protected static boolean isWxInstalled(Context context) {
        try {
            Object object = context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
            if (object != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }
}
