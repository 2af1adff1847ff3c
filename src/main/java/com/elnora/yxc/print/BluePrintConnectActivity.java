/*
 * Screen with no layout that gets Bluetooth ready and then hands off to printer selection. On
 * Android 12 and above it first asks for BLUETOOTH_CONNECT if missing; once permission is granted
 * or not needed, connect() checks for an adapter, asks the system to turn Bluetooth on when it is
 * off, and opens PrintEquipmentSetActivity once it is on. Each failure path shows a message or
 * just finishes, and the screen also finishes after the hand-off.
 */
package com.elnora.yxc.print;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.ckr.common.permission.PermissionManager;
import com.ckr.common.util.ToastUtil;

/**
 * 连接蓝牙打印机：需要时申请蓝牙权限、请求打开蓝牙，然后去选择打印机
 */
public class BluePrintConnectActivity extends Activity {
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_ENABLE_BLUETOOTH = 2;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BluePrintConnectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Android 12 (API 31) this runtime permission does not exist, so connecting starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionManager.hasPermissionGranted(this, Manifest.permission.BLUETOOTH_CONNECT)) {
            PermissionManager.requestPermission(this, REQUEST_PERMISSION, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            connect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, is treated like a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            connect();
        } else {
            ToastUtil.toast("需要蓝牙权限才能连接打印机");
            finish();
        }
    }

    private void connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            ToastUtil.toast("设备不支持蓝牙");
            finish();
        } else if (adapter.isEnabled()) {
            choosePrinter();
        } else {
            // The answer arrives in onActivityResult.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the enable-Bluetooth request is started for a result here, so any result is taken
        // as its answer; anything but RESULT_OK, such as the user declining, ends the screen.
        if (resultCode == RESULT_OK) {
            choosePrinter();
        } else {
            finish();
        }
    }

    private void choosePrinter() {
        startActivity(new Intent(this, PrintEquipmentSetActivity.class));
        // Finishing after starting the picker removes this screen from the back stack, so leaving
        // the picker does not return here.
        finish();
    }
}
