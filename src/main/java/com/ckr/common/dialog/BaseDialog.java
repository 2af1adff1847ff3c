/*
 * Shared builder for two-button alert dialogs. Its setters store a title, a message, the button
 * texts, a cancel bitmask and a listener. build turns them into a platform AlertDialog whose
 * button clicks are forwarded to the listener. The self-typed generic parameter lets subclass
 * builders keep their own type through chained setters.
 */
package com.ckr.common.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框的基类：标题、内容、确定与取消按钮
 */
public class BaseDialog {

    public interface OnDialogClickListener {
        void onPositive();

        void onNegative();
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<B>> {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPositiveText = "确定";
        private String mNegativeText = "取消";
        // 1：返回键可关闭，2：点击外部可关闭，3：两者皆可
        private int mCancelableType;
        private OnDialogClickListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public B setTitle(String title) {
            mTitle = title;
            return (B) this;
        }

        public B setMessage(String message) {
            mMessage = message;
            return (B) this;
        }

        public B setPositiveText(String positiveText) {
            mPositiveText = positiveText;
            return (B) this;
        }

        public B setNegativeText(String negativeText) {
            mNegativeText = negativeText;
            return (B) this;
        }

        public B setCancelableType(int cancelableType) {
            mCancelableType = cancelableType;
            return (B) this;
        }

        public B setOnDialogClickListener(OnDialogClickListener listener) {
            mListener = listener;
            return (B) this;
        }

        public AlertDialog build() {
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setTitle(mTitle)
                    .setMessage(mMessage)
                    .setPositiveButton(mPositiveText, (d, which) -> {
                        // With no listener set, either button only closes the dialog.
                        if (mListener != null) {
                            mListener.onPositive();
                        }
                    })
                    .setNegativeButton(mNegativeText, (d, which) -> {
                        if (mListener != null) {
                            mListener.onNegative();
                        }
                    })
                    .setCancelable((mCancelableType & 1) != 0)
                    .create();
            // Bit 2 controls outside touches, and bit 1 above controls back-key cancel; for
            // example, 3 enables both, and the default 0 leaves only the buttons to close it.
            dialog.setCanceledOnTouchOutside((mCancelableType & 2) != 0);
            return dialog;
        }
    }
}
