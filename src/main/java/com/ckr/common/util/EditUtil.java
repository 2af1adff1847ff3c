/*
 * Flips a password field between masked and plain text and keeps a toggle button in step.
 */
package com.ckr.common.util;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.ckr.common.widget.CheckableImageButton;

/**
 * 输入框工具
 */
public class EditUtil {

    /**
     * 切换密码显示/隐藏，按钮的选中状态表示密码可见，光标位置保持不变
     */
    public static void passwordVisibilityToggleRequested(CheckableImageButton toggle, EditText editText, boolean shouldSkipAnimations) {
        int selection = editText.getSelectionEnd();
        // True while the text is masked; the mask is then removed and the button checked, so
        // checked means plain text.
        boolean visible = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
        editText.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
        toggle.setChecked(visible);
        if (shouldSkipAnimations) {
            toggle.jumpDrawablesToCurrentState();
        }
        // Restores the cursor end that was read before the transformation changed.
        editText.setSelection(selection);
    }
}
