/*
 * Retrofit interface for business calls: an upload signature, print settings and the newest app
 * version, each wrapped in ApiResult. The signature call takes a full URL through @Url, which
 * replaces the base URL.
 */
package com.ckr.network.api;

import com.ckr.network.entity.ApiResult;
import com.ckr.network.entity.PrintSettingResult;
import com.ckr.network.entity.ResourceSignature;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 业务接口
 */
public interface ApiService {

    /**
     * 上传签名，地址由 H5 给出
     */
    @GET
    Call<ApiResult<ResourceSignature>> getResSignature(@Url String url, @Header("Authorization") String token,
                                                       @Query("fileName") String fileName);

    /**
     * The token goes in the Authorization header; the result's value holds footer settings as
     * JSON.
     */
    @GET("print/settings")
    Call<ApiResult<PrintSettingResult>> getPrintSettings(@Header("Authorization") String token);

    /**
     * 最新版本：versionCode、versionName、downloadUrl、description
     */
    @GET("app/version/newest")
    Call<ApiResult<Map<String, Object>>> getNewestVersion(@Query("platform") String platform);
}
