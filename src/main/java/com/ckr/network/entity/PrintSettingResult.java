package com.ckr.network.entity;

public class PrintSettingResult {
    public String value;

    public String getValue() {
        return value;
    }
}
