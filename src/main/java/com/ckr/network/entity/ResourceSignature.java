/*
 * Upload signature bean with key, policy, callback, signature, access id and host strings. Jackson
 * binds these through the getters and setters, since the fields are private. Unknown keys are
 * ignored, and absent keys stay null.
 */
package com.ckr.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 上传签名
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceSignature {
    private String key;
    private String policy;
    private String callback;
    private String signature;
    private String accessId;
    private String host;

    /**
     * Plain accessors with no checks or conversion; each value is passed through exactly as it was
     * received.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
