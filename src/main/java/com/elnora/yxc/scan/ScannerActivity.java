package com.elnora.yxc.scan;

import android.app.Activity;
import android.content.Intent;

public class ScannerActivity extends Activity {
    public static final String EXTRA_CODE = "code";

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScannerActivity.class), requestCode);
    }
}
