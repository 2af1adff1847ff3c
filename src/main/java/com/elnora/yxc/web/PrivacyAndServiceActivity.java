/*
 * Shows a title bar and a plain WebView. start packs the title and URL into the intent. Once the
 * layout's views are bound, init sets the title text and loads the URL.
 */
package com.elnora.yxc.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;

import butterknife.BindView;

/**
 * 服务协议、隐私政策页面
 */
public class PrivacyAndServiceActivity extends AppActivity {
    /**
     * Keys shared by start and init.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.web_view)
    WebView webView;

    public static void start(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, PrivacyAndServiceActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        tvTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
