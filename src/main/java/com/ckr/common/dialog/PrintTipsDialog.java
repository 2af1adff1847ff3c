/*
 * Print tips dialog whose Builder sets its own positive button text first, so a later
 * setPositiveText call still wins.
 */
package com.ckr.common.dialog;

import android.content.Context;

/**
 * 打印提示对话框，确定按钮去连接打印机
 */
public class PrintTipsDialog extends BaseDialog {

    public static class Builder extends BaseDialog.Builder<Builder> {
        public Builder(Context context) {
            super(context);
            setPositiveText("去连接");
        }
    }
}
