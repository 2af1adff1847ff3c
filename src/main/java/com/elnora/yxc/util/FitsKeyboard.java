/*
 * Watches the root view's global layouts to detect the soft keyboard. On each change it hides or
 * restores the top and bottom views and sets the root's bottom padding. Construct it first, which
 * switches the window to resize mode. Then call enable to supply the views and register with the
 * view tree, and call cancel to unregister.
 */
package com.elnora.yxc.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

/**
 * 软键盘弹出时让表单留在可见区域：隐藏顶部和底部的视图，底部留出 offset 的间距；键盘收起后恢复
 */
public class FitsKeyboard implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View mRootView;
    private final int mOffset;
    private View mTopView;
    private View mBottomView;
    /**
     * Starts false, so layouts with the keyboard hidden change nothing until the keyboard first
     * appears.
     */
    private boolean mKeyboardShown;

    public FitsKeyboard(View rootView, Window window) {
        this(rootView, window, 0);
    }

    public FitsKeyboard(View rootView, Window window, int offset) {
        mRootView = rootView;
        mOffset = offset;
        // Resize mode shrinks the visible frame when the keyboard opens, and onGlobalLayout
        // measures that shrinkage.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void enable(View topView, View bottomView) {
        mTopView = topView;
        mBottomView = bottomView;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void cancel() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        mRootView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = mRootView.getRootView().getHeight();
        // The keyboard counts as shown when more than a quarter of the root height lies below the
        // visible frame. With height 2000 and rect.bottom 1200, 800 > 500, so it is shown.
        boolean shown = screenHeight - rect.bottom > screenHeight / 4;
        // Layout passes repeat often, so visibility and padding are set only when the state flips.
        if (shown == mKeyboardShown) {
            return;
        }
        mKeyboardShown = shown;
        int visibility = shown ? View.GONE : View.VISIBLE;
        if (mTopView != null) {
            mTopView.setVisibility(visibility);
        }
        if (mBottomView != null) {
            mBottomView.setVisibility(visibility);
        }
        // When the keyboard hides, bottom padding is set to 0, not back to whatever padding the
        // root had before.
        mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop(), mRootView.getPaddingRight(), shown ? mOffset : 0);
    }
}
