package com.elnora.yxc.print;

import android.app.Activity;
import android.content.Intent;

public class BluePrintConnectActivity extends Activity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BluePrintConnectActivity.class));
    }
}
