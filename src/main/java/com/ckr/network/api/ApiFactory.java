/*
 * Creates Retrofit service proxies for a given base URL.
 */
package com.ckr.network.api;

import com.ckr.network.network.RetrofitFactory;

/**
 * 各接口服务的创建
 */
public class ApiFactory {

    public UserService createUserService(String baseUrl) {
        // Each call builds a new Retrofit, but all of them share RetrofitFactory's single
        // OkHttpClient.
        return RetrofitFactory.createRetrofit(baseUrl).create(UserService.class);
    }

    public AccountsService createAccountsService(String baseUrl) {
        return RetrofitFactory.createRetrofit(baseUrl).create(AccountsService.class);
    }

    public ApiService createApiService(String baseUrl) {
        return RetrofitFactory.createRetrofit(baseUrl).create(ApiService.class);
    }
}
