package com.yingmei.printsdk.bean;

import java.util.List;

/**
 * Stand-in for the Jolimark printer SDK (not served): the steps of a printer search.
 */
public interface SearchCallback {
    void startDevices();

    void findDevices(DeviceInfo deviceInfo);

    void stopDevices(List<DeviceInfo> devices);
}
