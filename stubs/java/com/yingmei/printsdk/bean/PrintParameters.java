package com.yingmei.printsdk.bean;

/**
 * Stand-in for the Jolimark printer SDK (not served): an ESC/POS print job.
 */
public class PrintParameters {
    private final byte[] data;

    private PrintParameters(byte[] data) {
        this.data = data;
    }

    public static PrintParameters createEscPrint(byte[] data) {
        return new PrintParameters(data);
    }
}
