/*
 * Retrofit interface for login, organization, admin info, settings, role permissions and
 * verification code calls, all returning ApiResult wrappers.
 */
package com.ckr.network.api;

import com.ckr.network.entity.ApiResult;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.entity.OrganizationResult;
import com.ckr.network.entity.SettingResult;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 账号相关接口
 */
public interface UserService {

    /**
     * The product id fills the path segment; the body is sent exactly as the caller built it.
     */
    @POST("authservice/login/{productId}")
    Call<ApiResult<LoginResult>> login(@Path("productId") String productId, @Body RequestBody body);

    /**
     * 带图形验证码 key 的登录
     */
    @POST("authservice/login/{productId}")
    Call<ApiResult<LoginResult>> login2(@Path("productId") String productId, @Body RequestBody body,
                                        @Header("authService_img_verifyCode_key") String imgVerifyCodeKey);

    /**
     * Token-authorized calls pass the token in the Authorization header.
     */
    @GET("authservice/employees/organization")
    Call<ApiResult<OrganizationResult>> getEmployeesOrganization(@Header("Authorization") String token);

    /**
     * The raw ApiResult gives data no declared type, so Jackson fills it with its default types
     * for the JSON.
     */
    @GET("authservice/admin/info")
    Call<ApiResult> getAdminInfo(@Header("Authorization") String token);

    @GET("settings")
    Call<ApiResult<SettingResult>> getSettings(@Header("Authorization") String token);

    /**
     * Posts the role ids as a JSON array body and returns a list of integers.
     */
    @POST("authservice/roles/permissions")
    Call<ApiResult<List<Integer>>> getPermissions(@Header("Authorization") String token, @Body List<Long> roleIds);

    /**
     * 该账号的登录失败次数
     */
    @GET("authservice/img-verifyCodes/count")
    Call<ApiResult<Integer>> requestImgVerifyCode(@Query("userName") String userName);

    /**
     * The phone number travels as a query parameter on a POST with no body.
     */
    @POST("authservice/sms-verifyCodes")
    Call<ApiResult<Object>> getPhoneVerifyCode(@Query("phone") String phone);
}
