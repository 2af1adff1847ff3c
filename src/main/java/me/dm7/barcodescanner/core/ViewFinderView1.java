package me.dm7.barcodescanner.core;

import android.content.Context;

public class ViewFinderView1 {
    public static int calcCameraHeight(Context context, int screenWidth, int phoneHeight) {
        return Math.min(phoneHeight, screenWidth);
    }
}
