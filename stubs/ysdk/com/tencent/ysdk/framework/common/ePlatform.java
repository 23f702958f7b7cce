/*
 * Stand-in for Tencent YSDK (sign-in and billing), which no registry serves: only what the app calls.
 */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ, WX
}
