/*
 * Camera preview with a viewfinder overlay that decodes barcodes from preview frames. start()
 * opens the camera, sizes the rotation buffer and begins the preview with this view as the frame
 * callback; surfaceCreated attaches the preview surface only if start() has already opened the
 * camera, and nothing else attaches it. Each frame's luminance is rotated to portrait and decoded,
 * and a code is passed on unless it equals the previous one within 2 seconds. stop() detaches the
 * callback and releases the camera.
 */
package com.elnora.yxc.scan;

import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import me.dm7.barcodescanner.core.ViewFinderView1;

/**
 * 扫码视图：相机预览加取景框，预览帧用 ZXing 解码，解出的内容交给监听器（同一内容 2 秒内只给一次）
 */
public class ScanView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * In milliseconds, compared against SystemClock.uptimeMillis().
     */
    private static final long REPEAT_INTERVAL = 2000;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private Camera mCamera;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * The luminance plane after rotation, allocated once in start() with one byte per preview
     * pixel.
     */
    private byte[] mRotated;
    private OnCodeListener mListener;
    /**
     * Last delivered code and when it was delivered, used for the repeat check.
     */
    private String mLastCode;
    private long mLastTime;

    public interface OnCodeListener {
        void onCode(String code);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview);
        addView(new ViewFinderView1(context));
    }

    public void start(OnCodeListener listener) {
        mListener = listener;
        mCamera = Camera.open();
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        // Only the luminance plane is copied, so one byte per pixel is enough, for example 640×480
        // needs 307200 bytes.
        mRotated = new byte[size.width * size.height];
        // Rotates only the on-screen preview for portrait; frames still arrive in sensor
        // orientation, hence the manual rotation in onPreviewFrame.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    public void stop() {
        if (mCamera != null) {
            // The callback is cleared before stopping so no more frames reach onPreviewFrame once
            // the camera is released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Null marks the camera as released, so a second stop() does nothing and
            // surfaceCreated skips it.
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 预览帧为 NV21，前 宽×高 个字节是亮度；按竖屏显示的方向（顺时针转 90°）解码
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        for (int y = 0; y < mPreviewHeight; y++) {
            for (int x = 0; x < mPreviewWidth; x++) {
                // Pixel (x, y) of a W×H frame moves to row x, column H-1-y of an image H wide;
                // with W=640 and H=480, pixel (0, 0) lands at index 479, the end of the first
                // rotated row.
                mRotated[x * mPreviewHeight + mPreviewHeight - y - 1] = data[y * mPreviewWidth + x];
            }
        }
        try {
            // Width and height are passed swapped because the rotated image is H wide and W tall;
            // the crop covers the whole image.
            String code = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    mRotated, mPreviewHeight, mPreviewWidth, 0, 0, mPreviewHeight, mPreviewWidth, false)))).getText();
            long now = SystemClock.uptimeMillis();
            // A new code goes through at once, while the same code goes through again only once
            // more than 2000 ms have passed, so a barcode held steady in view is reported about
            // every 2 seconds at most.
            if (!code.equals(mLastCode) || now - mLastTime > REPEAT_INTERVAL) {
                mLastCode = code;
                mLastTime = now;
                mListener.onCode(code);
            }
        } catch (NotFoundException e) {
            // 这一帧中没有码
        } finally {
            // Runs after every frame, decoded or not, to clear reader state left by
            // decodeWithState.
            mReader.reset();
        }
    }
}
