/*
 * Static helpers for the app's version, the screen size, the system bar heights and a see-through
 * status bar backed by a placeholder view.
 */
package com.ckr.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 应用、屏幕与状态栏工具
 */
public class Utils {

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to an empty string in the same case.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 内容延伸到状态栏下，由占位视图显示状态栏颜色；isDeepTextColor 为 true 时状态栏文字为深色
     */
    public static void initStatusBar(View statusBarView, Window window, int color, boolean isDeepTextColor) {
        // Clears the translucent flag and lets the window draw bar backgrounds, so the transparent
        // color set next actually applies.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // Keeps the existing UI flags and lays content out under the status bar.
        int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The status bar icons are dark when the flag is set; clearing it otherwise lets a later
        // call switch back.
        decorView.setSystemUiVisibility(isDeepTextColor ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        // Sizes the placeholder to the status bar height so that its background color fills the
        // area behind the bar; the view must already have layout params.
        params.height = getStatusBarHeight(window.getContext());
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, which yields a height of 0 instead of a
        // failed resource lookup.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
