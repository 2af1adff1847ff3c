/*
 * Holds one shared OkHttpClient with 15-second connect and read timeouts and builds Jackson-backed
 * Retrofit instances on it.
 */
package com.ckr.network.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * 全局唯一的 OkHttpClient 与 Retrofit 构建
 */
public class RetrofitFactory {
    private static OkHttpClient sHttpClient;

    /**
     * Synchronized so that concurrent first calls still create a single client.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (sHttpClient == null) {
            sHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return sHttpClient;
    }

    public static Retrofit createRetrofit(String baseUrl) {
        // Returns a new Retrofit each time; as Retrofit requires, the base URL must end with a
        // slash for relative paths.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getHttpClient())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
    }
}
