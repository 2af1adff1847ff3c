/*
 * Dialog shown before asking for permissions; its Builder adds nothing to BaseDialog's setters and
 * defaults.
 */
package com.ckr.common.dialog;

import android.content.Context;

/**
 * 申请权限前的说明对话框
 */
public class PermissionDialog extends BaseDialog {

    public static class Builder extends BaseDialog.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }
    }
}
