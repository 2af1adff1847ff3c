/*
 * Retrofit interface for the experience account login; it posts a raw request body and gets back a
 * wrapped LoginResult.
 */
package com.ckr.network.api;

import com.ckr.network.entity.ApiResult;
import com.ckr.network.entity.LoginResult;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 体验账号接口
 */
public interface AccountsService {

    @POST("experience/login")
    Call<ApiResult<LoginResult>> experienceLogin(@Body RequestBody body);
}
