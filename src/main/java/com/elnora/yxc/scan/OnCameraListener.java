package com.elnora.yxc.scan;

/**
 * 页面内嵌扫码视图的宿主
 */
public interface OnCameraListener {
    /**
     * 在页面 marginTop 处显示扫码视图
     */
    void showCamera(int marginTop, int type, boolean manual);

    /**
     * Removes the scan view shown by showCamera.
     */
    void hideCamera();
}
