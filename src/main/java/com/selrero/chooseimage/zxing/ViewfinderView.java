/*
 * Draws a scan viewfinder: the mask color over everything outside a centered rectangle, a frame
 * bitmap stretched into that rectangle, and a line bitmap that sweeps down through it. The first
 * onDraw reads the canvas size, fixes the rectangle bounds once, and then starts a ValueAnimator.
 * Each animator update moves slideTop and calls invalidate, so the line is redrawn at its new
 * height. The size setters rescale both bitmaps, but the bounds are computed only once, so a size
 * set after the first draw does not move the rectangle.
 */
package com.selrero.chooseimage.zxing;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.google.zxing.ResultPoint;
import com.selrero.chooseimage.R;

/**
 *
 * 取景框
 */
public final class ViewfinderView extends View {
    private static final String TAG = ViewfinderView.class.getName();
    private static final int POINT_SIZE = 6;

    //遮罩画笔
    private final Paint paint;
    //遮罩颜色
    private final int maskColor;
    //绘制扫描框和扫描线的画笔
    private final Paint paintDefault;
    //扫描线Bitmap
    private Bitmap scanLine;
    //扫描框Bitmap
    private Bitmap scanFrame;
    //扫描框宽度
    private int scanWidth = 600;
    //扫描框高度
    private int scanHeight = 600;
    // 扫描线的纵向位置
    private int slideTop = 0;
    private int ScreenRate;
    private static final long ANIMATION_DELAY = 100L;
    private boolean isInit = false;
    int height; //画布高度

    private final int CORNER_WIDTH = 10;
    int width; //画布宽度
    //扫描框在视图中的上、下、左、右边界
    int frameTop;
    int frameBottom;
    int frameLeft;
    int frameRight;
    //屏幕高度与画布高度之差
    int navigationBarHeight;
    private boolean isStart = false;
    private ValueAnimator valueAnimator; // 扫描线动画
    DisplayMetrics displayMetrics;
    private float density;//屏幕密度

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDefault = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();

        maskColor = resources.getColor(R.color.viewfinder_mask);
        //扫描线
        scanLine = ((BitmapDrawable) resources.getDrawable(R.drawable.scan_line)).getBitmap();
        //扫描框
        scanFrame = ((BitmapDrawable) resources.getDrawable(R.drawable.scan_frame)).getBitmap();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        // The full display metrics come from the WindowManager, and onDraw compares their height
        // with the canvas height.
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        density = context.getResources().getDisplayMetrics().density;
        // This is 20 density-independent pixels in screen pixels; for example, a density of 3
        // gives 60.
        ScreenRate = (int) (20 * density);
    }

    public void setScanHeight(int scanHeight) {
        this.scanHeight = scanHeight;
        // The frame is rescaled to exactly scanWidth by scanHeight, so the source rectangle used
        // in onDraw covers the whole bitmap.
        scanFrame = Bitmap.createScaledBitmap(scanFrame, scanWidth, scanHeight, true);
        // Only the width changes; the line keeps its own bitmap height.
        scanLine = Bitmap.createScaledBitmap(scanLine, scanWidth, scanLine.getHeight(), true); // 线与框等宽

    }

    public void setScanWidth(int scanWidth) {
        this.scanWidth = scanWidth;
        scanFrame = Bitmap.createScaledBitmap(scanFrame, scanWidth, scanHeight, true);
        scanLine = Bitmap.createScaledBitmap(scanLine, scanWidth, scanLine.getHeight(), true); // 线与框等宽
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {

        if (!isInit) {
            // 只初始化一次
            isInit = true;
            width = canvas.getWidth();
            height = canvas.getHeight();
            // If the canvas fills the whole display, this difference is zero and the frame is
            // centered on the display height.
            navigationBarHeight = displayMetrics.heightPixels - height;

            // For example, a display height of 1920, a canvas height of 1800 and a scan height of
            // 600 give a navigation difference of 120, frameTop = 540 and frameBottom = 1140.
            frameTop = (displayMetrics.heightPixels - scanHeight) / 2 - navigationBarHeight;
            frameBottom = (displayMetrics.heightPixels + scanHeight) / 2 - navigationBarHeight;

            // For example, a canvas width of 1080 and a scan width of 600 give frameLeft = 240 and
            // frameRight = 840.
            frameLeft = (width - scanWidth) / 2;
            frameRight = (width + scanWidth) / 2;
            // With frameTop = 540, the line first sits at 550, which is CORNER_WIDTH below the top
            // edge.
            slideTop = frameTop + CORNER_WIDTH;

        }
        paint.setColor(maskColor);
        // The four rectangles are a full-width top strip, left and right side strips, and a
        // full-width bottom strip. The bottom strip runs to the display height, and anything past
        // the canvas is clipped.
        canvas.drawRect(0, 0, width, frameTop, paint);
        canvas.drawRect(0, frameTop, frameLeft, frameBottom, paint);
        canvas.drawRect(frameRight, frameTop, width, frameBottom, paint);
        canvas.drawRect(0, frameBottom, width, displayMetrics.heightPixels, paint);
        // The source rectangle is the whole frame bitmap, scaled to scanWidth by scanHeight.
        Rect fromRect = new Rect(0, 0, scanWidth, scanHeight); //扫描框原始大小
        Rect toRect = new Rect(frameLeft, frameTop, frameRight, frameBottom);//缩放到toRect
        canvas.drawBitmap(scanFrame, fromRect, toRect, paintDefault);
        /**绘制扫描线**/

        Rect fromRectLine = new Rect(0, 0, scanWidth, 8);
        // The 8-pixel-tall destination is centered on slideTop and matches the 8 rows taken from
        // the line bitmap.
        Rect toRectLine = new Rect(frameLeft, slideTop - 4, frameRight, slideTop + 4);
        canvas.drawBitmap(scanLine, fromRectLine, toRectLine, paintDefault);
        // The animator starts on the first draw because frameTop and frameBottom are not set until then.
        if (!isStart) {
            isStart = true;
            start();
        }
    }

    public void drawViewfinder() {
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
    }

    /**
     * Each call creates a new animator, kept until the view leaves its window, where it stops.
     */
    public void start() { // 开始扫描线动画
        // slideTop runs linearly from the top to the bottom edge of the frame in 2 seconds, then
        // jumps back to the top, repeating without end.
        valueAnimator = ValueAnimator.ofInt(frameTop, frameBottom);
        valueAnimator.setDuration(2 * 1000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { // 更新扫描线位置
            public void onAnimationUpdate(ValueAnimator animation) {
                // Redraws are requested only when the integer position actually changes.
                if (slideTop != (int) animation.getAnimatedValue()) {
                    slideTop = (int) animation.getAnimatedValue();
                    invalidate(); //重绘视图
                }
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null when the view detaches before any draw has started the animator.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        isStart = false; // the next draw starts it again
    }
}
