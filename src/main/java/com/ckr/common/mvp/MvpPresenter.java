package com.ckr.common.mvp;

/**
 * 页面的 Presenter，由 BaseActivity.initPresenter() 提供
 */
public interface MvpPresenter {
}
