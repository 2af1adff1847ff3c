/*
 * Scan screen started for a result: init() starts the ScanView with a listener that returns the
 * first decoded text under EXTRA_CODE with RESULT_OK and finishes, and onDestroy stops the scanner
 * to release the camera. Leaving without a scan keeps the default canceled result.
 */
package com.elnora.yxc.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;

import butterknife.BindView;

/**
 * 扫码页：解出的内容作为结果返回
 */
public class ScannerActivity extends AppActivity {
    public static final String EXTRA_CODE = "code";

    @BindView(R.id.scan_view)
    ScanView mScanView;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScannerActivity.class), requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scanner;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mScanView.start(code -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODE, code));
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        // Also runs after a successful scan, since finish() leads here.
        mScanView.stop();
        super.onDestroy();
    }
}
