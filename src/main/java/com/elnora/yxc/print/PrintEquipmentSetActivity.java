package com.elnora.yxc.print;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

public class PrintEquipmentSetActivity extends Activity {
    public static BluetoothDeviceVo mBluetoothDeviceVo;

    public static class BluetoothDeviceVo {
        private BluetoothDevice device;

        public BluetoothDevice getDevice() {
            return device;
        }
    }
}
