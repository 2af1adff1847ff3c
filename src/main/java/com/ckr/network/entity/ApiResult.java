/*
 * Common response envelope with a status code, a message and typed data; unknown keys are ignored.
 */
package com.ckr.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 接口返回的统一结构，code 为 SUCCESS_CODE 表示成功
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResult<T> {
    /**
     * ApiException.analyzeResponse compares code against this value.
     */
    public static final int SUCCESS_CODE = 200;
    public int code;
    public String msg;
    public T data;
}
