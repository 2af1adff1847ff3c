/*
 * One receipt footer entry from JSON, with a name, a text and an on/off flag.
 */
package com.ckr.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 一项小票页脚设置，enable 时打印 value
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintSetting {
    public String name;
    public String value;
    public boolean enable;
}
