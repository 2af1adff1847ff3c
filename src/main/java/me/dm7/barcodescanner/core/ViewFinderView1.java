/*
 * Draws a scanner viewfinder: a green outlined square centered in the view, with a translucent
 * mask over everything around it. It also provides calcCameraHeight, which WebActivity uses to
 * size its scan view.
 */
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 扫码取景框：中间的方框，框外半透明遮罩
 */
public class ViewFinderView1 extends View {
    private final Paint mMaskPaint = new Paint();
    private final Paint mFramePaint = new Paint();

    public ViewFinderView1(Context context) {
        super(context);
        mMaskPaint.setColor(0x80000000);
        mFramePaint.setColor(Color.GREEN);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(6);
    }

    /**
     * 页面内扫码视图的高度：屏幕宽度的 4/5，不超过可用高度 phoneHeight 的一半
     */
    public static int calcCameraHeight(Context context, int screenWidth, int phoneHeight) {
        // For a width of 1080 and a usable height of 1500, min(864, 750) gives 750.
        return Math.min(screenWidth * 4 / 5, phoneHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The square is 70% of the shorter side. In a 1000×800 view, size is 560, left is 220 and
        // top is 120.
        int size = Math.min(width, height) * 7 / 10;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        // Four mask strips, above, below, left and right of the square, cover everything except
        // the square without overlapping.
        canvas.drawRect(0, 0, width, top, mMaskPaint);
        canvas.drawRect(0, top + size, width, height, mMaskPaint);
        canvas.drawRect(0, top, left, top + size, mMaskPaint);
        canvas.drawRect(left + size, top, width, top + size, mMaskPaint);
        // The frame is stroked rather than filled, so the inside of the square stays clear.
        canvas.drawRect(left, top, left + size, top + size, mFramePaint);
    }
}
