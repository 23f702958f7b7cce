package com.miririx.net;

import com.miririx.entity.NKResult;

/**
 * Answered on the main thread.
 */
public interface NKHttpCallBack {
    void onSuccess(NKResult nkResult);

    void onError(String errorMessage);
}
