/*
 * Keeps one main view enabled only while a listener approves the current input of the watched text
 * views. Callers chain addView, setMain and setListener, then call build, which attaches this
 * watcher to each added view and runs a first check. After that, every edit in any watched view
 * asks the listener again and applies its answer to the main view.
 */
package com.ckr.common.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框联动：主控件（如登录按钮）仅在监听器返回 true 时可用，每次输入变化重新判断
 */
public class InputTextHelper implements TextWatcher {
    private final List<TextView> mViews = new ArrayList<>();
    private View mMain;
    private OnInputTextListener mListener;

    public interface OnInputTextListener {
        boolean onInputChange(InputTextHelper helper);
    }

    public static InputTextHelper with(Activity activity) {
        return new InputTextHelper();
    }

    public InputTextHelper addView(TextView view) {
        mViews.add(view);
        return this;
    }

    public InputTextHelper setMain(View main) {
        mMain = main;
        return this;
    }

    public InputTextHelper setListener(OnInputTextListener listener) {
        mListener = listener;
        return this;
    }

    public InputTextHelper build() {
        for (TextView view : mViews) {
            view.addTextChangedListener(this);
        }
        // Sets the main view's state right away, before any typing.
        notifyChanged();
        return this;
    }

    private void notifyChanged() {
        // Does nothing until both the main view and the listener are set.
        if (mMain != null && mListener != null) {
            mMain.setEnabled(mListener.onInputChange(this));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        notifyChanged();
    }
}
