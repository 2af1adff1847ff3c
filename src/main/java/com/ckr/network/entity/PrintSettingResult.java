/*
 * Wrapper whose only value is a JSON string that must be parsed again, for example with
 * JacksonEngine, to get PrintSetting entries.
 */
package com.ckr.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 打印设置，value 为页脚设置（PrintSetting 列表）的 JSON
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintSettingResult {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
