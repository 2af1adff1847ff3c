/*
 * Exception whose message is meant for the user, built from a Retrofit response, a null check or a
 * fixed network text. analyzeResponse decides success from the HTTP status and the ApiResult code.
 * It then picks either the server message or a text chosen by a request type number.
 */
package com.ckr.network.exception;

import android.content.Context;
import android.text.TextUtils;

import com.ckr.network.entity.ApiResult;

import retrofit2.Response;

/**
 * 接口异常，携带可直接提示给用户的信息
 */
public class ApiException extends Exception {
    public static final String NETWORK_ERROR = "网络连接失败，请检查网络";

    public ApiException(String message) {
        super(message);
    }

    public static ApiException analyzeResponse(Context context, Response<?> response, int type) {
        // Without the flag, a successful response with no ApiResult body counts as a failure.
        return analyzeResponse(context, response, type, false);
    }

    /**
     * 成功返回 null，否则返回携带服务端信息（没有时为该请求类型的提示）的异常
     *
     * @param emptyBodyOk 为 true 时，HTTP 成功但没有返回体也算成功
     */
    public static ApiException analyzeResponse(Context context, Response<?> response, int type, boolean emptyBodyOk) {
        Object body = response.body();
        ApiResult<?> result = body instanceof ApiResult ? (ApiResult<?>) body : null;
        // Example: HTTP 200 with code 200 gives null; HTTP 200 with code 500 and msg x gives an
        // exception with message x; a failed HTTP status has no parsed body, so it falls back to
        // the type text.
        if (response.isSuccessful() && (result == null ? emptyBodyOk : result.code == ApiResult.SUCCESS_CODE)) {
            return null;
        }
        String msg = result != null ? result.msg : null;
        return new ApiException(TextUtils.isEmpty(msg) ? getTypeMessage(type) : msg);
    }

    public static void throwNullException(Context context, int type, Object object) throws ApiException {
        if (object == null) {
            throw new ApiException(getTypeMessage(type));
        }
    }

    public static void throwException() throws ApiException {
        throw new ApiException(NETWORK_ERROR);
    }

    /**
     * Unlisted type numbers, such as 3, get the generic request-failed text.
     */
    private static String getTypeMessage(int type) {
        switch (type) {
            case 1:
                return "登录失败";
            case 2:
                return "验证码发送失败";
            case 6:
                return "获取组织信息失败";
            case 9:
                return "获取角色权限失败";
            case 10:
                return "获取配置项失败";
            case 12:
                return "获取图形验证码失败";
            case 17:
                return "获取打印设置失败";
            case 19:
                return "获取上传签名失败";
            case 20:
                return "获取管理员信息失败";
            default:
                return "请求失败";
        }
    }
}
