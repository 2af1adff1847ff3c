/*
 * Shrinks images in two steps: compressImageFromFile decodes a file at a power-of-two sample size
 * so the long side is at most 1280, and compressBmpToFile writes a bitmap as JPEG, lowering
 * quality by 10 from 90 until the output fits 300 KB or quality reaches 10.
 */
package com.elnora.yxc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片压缩
 */
public class BitmapUtil {
    private static final int MAX_SIDE = 1280;
    private static final int MAX_BYTES = 300 * 1024;

    /**
     * 按采样率读取图片，长边不超过 MAX_SIDE
     */
    public static Bitmap compressImageFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: for 4000×3000 the loop checks 4000, 2000, then 1000, which is at most 1280, so
        // the sample size is 4 and the result is 1000×750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 以 JPEG 写入 file，逐步降低质量直到不超过 MAX_BYTES
     */
    public static File compressBmpToFile(Bitmap bitmap, File file) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality goes 90, 80, down to 10; if 10 is still over 300 KB, that output is written
        // anyway.
        while (baos.size() > MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The file is written only after the final quality is chosen, so it holds a single JPEG,
        // and try-with-resources closes the stream even when writing fails.
        try (OutputStream out = new FileOutputStream(file)) {
            baos.writeTo(out);
        }
        return file;
    }
}
