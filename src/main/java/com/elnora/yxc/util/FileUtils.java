/*
 * String helpers that classify a file by the text after its last dot.
 */
package com.elnora.yxc.util;

public class FileUtils {

    /**
     * 文件名的扩展名（小写，不含点），没有时为空字符串
     */
    public static String parseFormat(String fileName) {
        // "Photo.GIF" gives "gif", "a.tar.gz" gives "gz", and "README" gives "".
        int index = fileName.lastIndexOf('.');
        return index < 0 ? "" : fileName.substring(index + 1).toLowerCase();
    }

    public static boolean isGif(String fileName) {
        return "gif".equals(parseFormat(fileName));
    }
}
