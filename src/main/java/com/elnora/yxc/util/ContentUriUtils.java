/*
 * Reads the name, size and bytes of a content or file Uri through the application context's
 * ContentResolver, so callers need no Context of their own. getFileName, getFileSize and
 * base64EncodeToString catch failures and return a fallback: the last path segment, -1 or null.
 * copyToCache instead passes IO errors on to its caller. copyToCache names its copy with
 * getFileName, so both use the same naming rule.
 */
package com.elnora.yxc.util;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.elnora.yxc.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;

/**
 * 读取 content:// 或 file:// 的文件
 */
public class ContentUriUtils {

    private static ContentResolver getResolver() {
        return MyApplication.getContext().getContentResolver();
    }

    public static String getFileName(Uri uri) {
        // Asks the provider for its display-name column. If the query throws, returns no cursor or
        // has no rows, the code falls back to the Uri's last path segment, so a Uri ending in
        // /report.pdf yields report.pdf.
        try (Cursor cursor = getResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return uri.getLastPathSegment();
    }

    /**
     * 文件大小（字节），读不到时为 -1
     */
    public static long getFileSize(Uri uri) {
        // A null descriptor makes getLength throw, and the catch maps that to -1 as well.
        try (AssetFileDescriptor fd = getResolver().openAssetFileDescriptor(uri, "r")) {
            return fd.getLength();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 文件内容的 Base64 编码，读取失败时为 null
     */
    public static String base64EncodeToString(Uri uri) {
        try (InputStream in = getResolver().openInputStream(uri)) {
            // The whole stream is read into memory before encoding. NO_WRAP keeps the result on
            // one line.
            return Base64.encodeToString(Okio.buffer(Okio.source(in)).readByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 复制到应用缓存的 uploads 目录，保留文件名
     */
    public static File copyToCache(Uri uri) throws IOException {
        File dir = new File(MyApplication.getContext().getCacheDir(), "uploads");
        dir.mkdirs();
        // A later copy with the same name overwrites the earlier file in uploads.
        File file = new File(dir, getFileName(uri));
        try (InputStream in = getResolver().openInputStream(uri); BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(Okio.source(in));
        }
        return file;
    }
}
