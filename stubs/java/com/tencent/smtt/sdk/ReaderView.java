package com.tencent.smtt.sdk;

import android.content.Context;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

/**
 * Stand-in for the X5 reader view (a renderer, not served): shows the file's name and size.
 */
public class ReaderView extends TextView {

    public ReaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void openFile(File file) {
        setText(file.getName() + "\n" + Formatter.formatFileSize(getContext(), file.length()));
    }
}
