/*
 * Base for fragments: onCreateView inflates the subclass's layout without attaching it to the
 * container, binds its annotated views with ButterKnife, then calls init(), so init() can already
 * use the bound fields; onDestroyView releases those bindings.
 */
package com.elnora.yxc;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Fragment 基类：加载布局、绑定视图后调用 init()
 */
public abstract class AppFragment extends Fragment {
    private Unbinder mUnbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here drops the view references once the view is gone, while the fragment
        // object itself may still be kept.
        mUnbinder.unbind();
    }

    protected abstract int getLayoutId();

    protected abstract void init();
}
