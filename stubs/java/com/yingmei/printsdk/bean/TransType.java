package com.yingmei.printsdk.bean;

/**
 * Stand-in for the Jolimark printer SDK (not served): the connections a search covers.
 */
public enum TransType {
    TRANS_ALL
}
