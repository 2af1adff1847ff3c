/*
 * Web host screen for a fixed debug page: start() launches it from any Context, and getUrl()
 * supplies the page address to the WebActivity base.
 */
package com.elnora.yxc;

import android.content.Context;
import android.content.Intent;

import com.elnora.yxc.web.WebActivity;

/**
 * 测试包的调试页，H5 页面宿主
 */
public class DebugActivity extends WebActivity {
    public static final String DEBUG_URL = "https://suite.corp-app.example/client/pages/debug/index";

    public static void start(Context context) {
        context.startActivity(new Intent(context, DebugActivity.class));
    }

    @Override
    protected String getUrl() {
        return DEBUG_URL;
    }
}
