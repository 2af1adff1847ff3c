package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the X5 document reader (a renderer, not served): names the formats it reads.
 * ReaderView shows the opened file.
 */
public class ReaderWizard {
    private static final List<String> FORMATS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt");

    public static boolean isSupportCurrentPlatform(Context context) {
        return true;
    }

    public static boolean isSupportExt(String ext) {
        return FORMATS.contains(ext);
    }
}
