/*
 * Launched with a URL and a file name, it downloads the file on an IO thread through
 * DownloadHelper. Back on the main thread, it either opens the saved file in an X5 ReaderView
 * added to the container or shows a download-failure toast. The name extra is used both as the
 * saved file name and as the path opened afterwards, so the two always refer to the same file.
 */
package com.elnora.yxc.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ckr.common.util.ToastUtil;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.util.DownloadHelper;
import com.tencent.smtt.sdk.ReaderView;

import java.io.File;

import butterknife.BindView;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 下载文件后用 X5 文档阅读器显示
 */
public class FileDisplayActivity extends AppActivity {
    /**
     * Keys for the extras that start writes and init reads.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_NAME = "name";

    @BindView(R.id.fl_reader)
    FrameLayout flReader;

    public static void start(Activity activity, String url, String name) {
        Intent intent = new Intent(activity, FileDisplayActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NAME, name);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_display;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        String name = getIntent().getStringExtra(EXTRA_NAME);
        // The result callback hides this loading indicator on both success and failure.
        showLoading();
        Observable.fromCallable(() -> DownloadHelper.download(getIntent().getStringExtra(EXTRA_URL), name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(isSuccess -> {
                    hideLoading();
                    if (isSuccess) {
                        // A new ReaderView is created for each successful download and added to
                        // fl_reader before the file is opened.
                        ReaderView readerView = new ReaderView(this);
                        flReader.addView(readerView);
                        readerView.openFile(new File(DownloadHelper.getDownloadDir(), name));
                    } else {
                        ToastUtil.toast(R.string.common_exception_file_download);
                    }
                });
    }
}
