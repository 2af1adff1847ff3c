package com.yingmei.printsdk;

import android.content.Context;

import com.yingmei.printsdk.bean.DeviceInfo;
import com.yingmei.printsdk.bean.PrintCallback;
import com.yingmei.printsdk.bean.PrintParameters;
import com.yingmei.printsdk.bean.SearchCallback;
import com.yingmei.printsdk.bean.TransType;

import java.util.Collections;

/**
 * Stand-in for the Jolimark printer SDK (not served; a printer is a device): a search finds no
 * printer and sending reports a failure.
 */
public class JolimarkPrint {

    public static void searchDevices(Context context, int timeout, TransType type, SearchCallback callback) {
        callback.startDevices();
        callback.stopDevices(Collections.<DeviceInfo>emptyList());
    }

    public static void stopSearch(boolean stop) {
    }

    public static void sendToData(Context context, DeviceInfo device, PrintParameters parameters, PrintCallback callback) {
        callback.printResult(-1, device.getDid(), "no Jolimark printer");
    }

    public static void closeConnect() {
    }
}
