/*
 * Logs a request error and shows a toast chosen by the error's type.
 */
package com.ckr.common.util;

import com.ckr.logger.log.CommonLogger;
import com.ckr.network.exception.ApiException;

import java.io.IOException;

/**
 * 把请求中的异常提示给用户
 */
public class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    public static void handleError(Throwable throwable) {
        CommonLogger.e(TAG, "handleError: " + throwable);
        // ApiException messages are shown as they are; I/O failures get the fixed network text,
        // and anything else gets a generic failure text.
        if (throwable instanceof ApiException) {
            ToastUtil.toast(throwable.getMessage());
        } else if (throwable instanceof IOException) {
            ToastUtil.toast(ApiException.NETWORK_ERROR);
        } else {
            ToastUtil.toast("操作失败，请稍后重试");
        }
    }
}
