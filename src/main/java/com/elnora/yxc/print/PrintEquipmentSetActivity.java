/*
 * Printer picker: lists the devices already paired over Bluetooth, showing each name above its
 * address, and stores the tapped device in the static mBluetoothDeviceVo before closing. That
 * static field is the hand-off to other code and keeps the last choice for as long as the process
 * lives; it stays unchanged if the user leaves without tapping.
 */
package com.elnora.yxc.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ckr.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择打印机：列出已配对的蓝牙设备，点选的设备作为打印机
 */
public class PrintEquipmentSetActivity extends Activity implements AdapterView.OnItemClickListener {
    public static BluetoothDeviceVo mBluetoothDeviceVo;
    /**
     * Kept in the same order as the names in the list, so a list position indexes the matching
     * device.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择打印机");
        // Only bonded devices are listed and no discovery is started, which is why the empty case
        // asks the user to pair in system settings first.
        mDevices.addAll(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        List<String> names = new ArrayList<>();
        for (BluetoothDevice device : mDevices) {
            names.add(device.getName() + "\n" + device.getAddress());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        setContentView(listView);
        if (mDevices.isEmpty()) {
            ToastUtil.toast("没有已配对的蓝牙设备，请先在系统设置中配对打印机");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Replaces any printer selected earlier.
        mBluetoothDeviceVo = new BluetoothDeviceVo(mDevices.get(position));
        ToastUtil.toast("已选择打印机：" + mDevices.get(position).getName());
        finish();
    }

    /**
     * 选中的打印机
     */
    public static class BluetoothDeviceVo {
        private final BluetoothDevice device;

        public BluetoothDeviceVo(BluetoothDevice device) {
            this.device = device;
        }

        public BluetoothDevice getDevice() {
            return device;
        }
    }
}
