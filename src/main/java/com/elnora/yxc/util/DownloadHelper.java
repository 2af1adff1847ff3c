/*
 * Runs a synchronous OkHttp GET on the shared client from RetrofitFactory and streams the body
 * into a named file in the app's external downloads directory. The display activities call it on
 * an IO thread. They then find the file again through getDownloadDir() and the same name.
 */
package com.elnora.yxc.util;

import android.os.Environment;

import com.ckr.network.network.RetrofitFactory;
import com.elnora.yxc.MyApplication;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 文件下载（阻塞调用，不要在主线程使用）
 */
public class DownloadHelper {

    /**
     * 下载到 getDownloadDir() 下的 fileName，成功返回 true
     */
    public static boolean download(String url, String fileName) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = RetrofitFactory.getHttpClient().newCall(request).execute()) {
            // A non-2xx status returns false before any directory or file is created.
            if (!response.isSuccessful()) {
                return false;
            }
            File dir = getDownloadDir();
            dir.mkdirs();
            // An existing file with this name is overwritten.
            try (BufferedSink sink = Okio.buffer(Okio.sink(new File(dir, fileName)))) {
                sink.writeAll(response.body().source());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static File getDownloadDir() {
        return MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }
}
