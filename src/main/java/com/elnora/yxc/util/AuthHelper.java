/*
 * Reads the saved login JSON from MMKV under key loginResult and parses it into a LoginResult.
 */
package com.elnora.yxc.util;

import com.ckr.common.util.MMKVHelper;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.util.JacksonEngine;

public class AuthHelper {

    /**
     * 本地保存的登录结果，没有时为 null
     */
    public static LoginResult getLoginResult() {
        return JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
    }
}
