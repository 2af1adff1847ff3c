/*
 * Maps a file's extension to a MIME type through the platform MimeTypeMap.
 */
package com.ckr.common.util;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

    /**
     * 按扩展名得到文件的 MIME 类型，未知时为 application/octet-stream
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1, so a name like README is used whole as the extension
        // readme.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "application/octet-stream" : type;
    }
}
