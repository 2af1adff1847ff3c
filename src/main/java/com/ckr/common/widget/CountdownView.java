/*
 * Button that counts down once clicked, showing the remaining seconds and staying disabled until
 * the count ends or resetState runs.
 */
package com.ckr.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 验证码倒计时按钮：点击后开始倒计时，期间不可点击，resetState() 恢复初始状态
 */
public class CountdownView extends Button implements Runnable {
    private static final int TOTAL_SECONDS = 60;
    private CharSequence mText;
    private int mSeconds;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // Saves the label so that resetState can restore it.
        mText = getText();
        mSeconds = TOTAL_SECONDS;
        setEnabled(false);
        run();
        return super.performClick();
    }

    @Override
    public void run() {
        if (mSeconds == 0) {
            resetState();
            return;
        }
        // The post-decrement shows 60s first and 1s last; the tick after that finds 0 and resets.
        setText(mSeconds-- + "s");
        postDelayed(this, 1000);
    }

    public void resetState() {
        removeCallbacks(this);
        if (mText != null) {
            setText(mText);
        }
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops pending ticks so that a detached view is not updated.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
