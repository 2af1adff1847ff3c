/*
 * Shows the image at the URL extra with Glide. When the save button is pressed, it downloads the
 * same URL again on an IO thread into the downloads directory under the name extra, then toasts
 * the outcome on the main thread. The saved copy comes from this fresh download, not from what
 * Glide already displayed.
 */
package com.elnora.yxc.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ckr.common.util.ToastUtil;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.util.DownloadHelper;

import butterknife.BindView;
import butterknife.OnClick;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 查看图片，可保存到本地
 */
public class ImageDisplayActivity extends AppActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_NAME = "name";

    @BindView(R.id.iv_image)
    ImageView ivImage;

    public static void start(Activity activity, String url, String name) {
        Intent intent = new Intent(activity, ImageDisplayActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NAME, name);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_display;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_URL)).into(ivImage);
    }

    @OnClick(R.id.bt_save)
    public void onSaveClicked() {
        String name = getIntent().getStringExtra(EXTRA_NAME);
        // Each press starts a new download, and a repeated press with the same name overwrites the
        // earlier file.
        Observable.fromCallable(() -> DownloadHelper.download(getIntent().getStringExtra(EXTRA_URL), name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(isSuccess -> ToastUtil.toast(isSuccess
                        ? getString(R.string.common_success_file_download) + ",路径:" + DownloadHelper.getDownloadDir()
                        : getString(R.string.common_exception_file_download)));
    }
}
