/*
 * Home screen hosting the web home page: getUrl() hands the fixed home address to the WebActivity
 * base, and refreshData() reloads the page in its web view.
 */
package com.elnora.yxc;

import android.content.Context;
import android.content.Intent;

import com.elnora.yxc.web.WebActivity;

/**
 * 首页，H5 页面宿主
 */
public class MainActivity extends WebActivity {
    public static final String HOME_URL = "https://suite.corp-app.example/client/pages/home/index";

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected String getUrl() {
        return HOME_URL;
    }

    /**
     * 切换账号后重新加载首页
     */
    public void refreshData() {
        // Reloads whatever page the web view currently shows, which after navigation may not be
        // the home page.
        mAgentWeb.getWebView().reload();
    }
}
