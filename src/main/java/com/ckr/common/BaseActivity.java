/*
 * Base activity that builds each screen in a fixed order in onCreate: layout from getLayoutId,
 * ButterKnife view binding, the optional presenter from initPresenter, then init, so init can use
 * both bound views and mPresenter. It also offers a lazily created, non-cancelable loading dialog
 * and a stream converter scoped to the activity's life. onDestroy hides the dialog, completes that
 * scope and unbinds views before the platform teardown.
 */
package com.ckr.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ckr.common.mvp.MvpPresenter;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.subjects.CompletableSubject;

/**
 * Activity 基类：设置布局、绑定视图、加载框，以及随页面销毁而结束的订阅
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Completes once in onDestroy, which makes AutoDispose dispose every stream converted with
     * bindAutoDispose.
     */
    private final CompletableSubject mDestroyed = CompletableSubject.create();
    private Unbinder mUnbinder;
    private ProgressDialog mLoadingDialog;
    protected MvpPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mUnbinder = ButterKnife.bind(this);
        mPresenter = initPresenter();
        init(savedInstanceState);
    }

    public abstract int getLayoutId();

    /**
     * The default has no presenter, so mPresenter stays null unless a subclass overrides this.
     */
    protected MvpPresenter initPresenter() {
        return null;
    }

    public abstract void init(Bundle savedInstanceState);

    public Context getContext() {
        return this;
    }

    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage("加载中...");
            mLoadingDialog.setCancelable(false);
        }
        // Skips showing on a finishing activity and avoids calling show twice.
        if (!isFinishing() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 订阅在页面销毁时自动取消
     */
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(() -> mDestroyed);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        mDestroyed.onComplete();
        mUnbinder.unbind();
        super.onDestroy();
    }
}
