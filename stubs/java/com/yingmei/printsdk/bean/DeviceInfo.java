package com.yingmei.printsdk.bean;

/**
 * Stand-in for the Jolimark printer SDK (not served): a found printer.
 */
public class DeviceInfo {
    private String did;
    private String address;

    public String getDid() {
        return did;
    }

    public String getAddress() {
        return address;
    }
}
