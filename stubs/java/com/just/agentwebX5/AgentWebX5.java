package com.just.agentwebX5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for AgentWebX5 (not served; its X5 core is a renderer): a plain android.webkit.WebView
 * in the given parent, with the members that the page hosts call.
 */
public class AgentWebX5 {
    private final WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    private AgentWebX5(Activity activity, ViewGroup parent) {
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        parent.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static AgentWebX5 with(Activity activity, ViewGroup parent) {
        return new AgentWebX5(activity, parent);
    }

    /**
     * 注册给页面调用的 Java 对象
     */
    public AgentWebX5 addJavaObject(String name, Object object) {
        mWebView.addJavascriptInterface(object, name);
        return this;
    }

    public AgentWebX5 go(String url) {
        mWebView.loadUrl(url);
        return this;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void callJs(String js) {
        mWebView.evaluateJavascript(js, null);
    }

    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void destroy() {
        mWebView.destroy();
    }
}
