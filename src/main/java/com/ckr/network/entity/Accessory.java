/*
 * Uploaded attachment as read from JSON; unknown keys are ignored.
 */
package com.ckr.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 上传后的附件
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Accessory {
    public String name;
    public String url;
    public long size;
}
