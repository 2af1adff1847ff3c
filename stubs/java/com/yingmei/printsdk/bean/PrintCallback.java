package com.yingmei.printsdk.bean;

/**
 * Stand-in for the Jolimark printer SDK (not served): the answer to a print job.
 */
public interface PrintCallback {
    void onReceiveData(int length, byte[] data);

    void printResult(int state, String did, String message);
}
