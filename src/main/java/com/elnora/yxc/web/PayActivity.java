/*
 * WebActivity subclass whose page can trigger cmbPay. start passes this class to WebActivity's
 * shared launcher, so the same extras and bridge apply.
 */
package com.elnora.yxc.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 支付页，H5 页面宿主
 */
public class PayActivity extends WebActivity {

    public static void start(Context context, String url, boolean isFullScreen) {
        start(context, PayActivity.class, url, isFullScreen);
    }

    /**
     * 招行支付：装有招行 App 时通过 urlScheme 打开，否则用表单把参数提交到招行 H5 支付页
     *
     * @param name 支付参数的字段名
     */
    public void cmbPay(String info, String urlScheme, String cmbUrl, String name) {
        // startActivity and the WebView call both run on the main thread, because callers may be
        // on another thread.
        runOnUiThread(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme + "&" + name + "=" + Uri.encode(info)));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                // With no app to handle the link, a hidden form that submits itself posts info to
                // cmbUrl. htmlEncode keeps quotes in info from breaking the value attribute.
                String form = "<form id=\"pay\" method=\"post\" action=\"" + cmbUrl + "\"><input type=\"hidden\" name=\""
                        + name + "\" value=\"" + TextUtils.htmlEncode(info) + "\"></form><script>document.getElementById('pay').submit();</script>";
                mAgentWeb.getWebView().loadDataWithBaseURL(cmbUrl, form, "text/html", "utf-8", null);
            }
        });
    }
}
