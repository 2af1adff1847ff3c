/*
 * A platform progress dialog that the user cannot cancel; code must dismiss it.
 */
package com.elnora.yxc.widget;

import android.content.Context;

/**
 * 进度对话框
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
        setCancelable(false);
    }
}
