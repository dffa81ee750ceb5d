/*
 * Draws a scanning overlay over a camera preview: a translucent mask around a framing rectangle,
 * two lines of hint text below it, corner brackets in the configured color (white by default), and
 * a scan-line image that slides down inside the frame. The frame comes from CameraManager, shifted
 * by the offsets read from layout attributes. When there is no frame, or the view is in edit mode,
 * a centered 675-pixel square is used instead. Each onDraw schedules a delayed redraw of only the
 * frame area, which advances the scan line and produces the animation.
 */
package com.evterel.common.qrcode.zxing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evterel.common.R;
import com.evterel.common.qrcode.zxing.camera.CameraManager;

public final class ViewfinderView extends View {

    private static final String TAG = "ViewfinderView";

    /**
     * 动画延迟
     */
    private static long ANIMATION_DELAY = 10L;

    /**
     * Static and written by every constructor, so the most recently inflated view sets the offset
     * for all instances and for the camera framing rectangle.
     */
    public static int RECT_OFFSET_X = 0;
    public static int RECT_OFFSET_Y = 0;


    private final Paint paint;
    private final int maskColor;
    private final int angleColor;
    /**
     * Scan-line position below the frame top; it steps through values from 20 up to just under the
     * frame height minus 20.
     */
    private float translateY = 20;

    private final Bitmap bitmap;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs,R.styleable.qr_ViewfinderView);
        angleColor = attributes.getColor(R.styleable.qr_ViewfinderView_qr_angleColor, 0xffffffff);
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.scan_line);
        //获取自定义扫描框偏移
        RECT_OFFSET_X = attributes.getInt(R.styleable.qr_ViewfinderView_qr_offsetX,0);
        RECT_OFFSET_Y = attributes.getInt(R.styleable.qr_ViewfinderView_qr_offsetY,0);

        paint = new Paint();
        maskColor = getResources().getColor(R.color.scan_bg);
        attributes.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame;
        if (!isInEditMode()) {
            frame = CameraManager.get().getFramingRect(RECT_OFFSET_X,RECT_OFFSET_Y);
        }else {
            frame = null;
        }
        if (frame == null) {
            // 无取景框时按屏幕居中的默认大小计算
            int width = getResources().getDisplayMetrics().widthPixels;
            int defaultSize = 675;
            int height = getResources().getDisplayMetrics().heightPixels;
            // Example: a 1080-pixel-wide screen with zero offset gives left (1080 - 675) / 2 = 202
            // and right 877.
            frame = new Rect((width - defaultSize) / 2 + RECT_OFFSET_X, (height - defaultSize) / 2 + RECT_OFFSET_Y,
                    (width - defaultSize) / 2 + RECT_OFFSET_X + defaultSize, (height - defaultSize) / 2 + RECT_OFFSET_Y + defaultSize);
        }

        // 画出扫描框外面的阴影部分，共四个部分
        paint.setColor(maskColor);
        // The four rects tile the view outside the frame: full-width bands above and below it, and
        // left and right strips only between the frame's top and bottom.
        canvas.drawRect(0, 0, getWidth(), frame.top, paint); // 上面
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint); // 左边
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint); // 右边
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint); // 下面

        drawText(canvas, frame);

        drawAngle(canvas, frame);
        //绘制扫描线
        drawScanner(canvas, frame);
        // 只刷新扫描框的内容，其他地方不刷新
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * 绘制文字
     */
    private void drawText(Canvas canvas, Rect rect) {
        int margin = 100;

        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sizeContent));
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds("\u5c06\u53d6\u666f\u6846\u5bf9\u51c6\u4e8c\u7ef4\u7801,", 0, 10, bounds);
        canvas.drawText("\u5c06\u53d6\u666f\u6846\u5bf9\u51c6\u4e8c\u7ef4\u7801,",
                rect.centerX(), (float) rect.bottom + margin, paint);
        canvas.drawText("\u5373\u53ef\u81ea\u52a8\u626b\u63cf",
                rect.centerX(), (float) rect.bottom + margin + 20 + bounds.height(), paint);
    }

    public void drawViewfinder() {
        invalidate();
    }

    /**
     * 绘制取景框边角
     */
    private void drawAngle(Canvas canvas, Rect rect) {
        // Each corner is an L of two 10-pixel-thick bars lying just outside the frame edge, each
        // running 50 pixels along the edge from the corner plus the 10-pixel overhang.
        int mLineLength = 50;
        int angleWidth = 10;
        int angleHeight = 10;
        int top = rect.top;
        int bottom = rect.bottom;
        int left = rect.left;
        int right = rect.right;

        paint.setColor(angleColor);
        //设置矩形
        // 左上角
        canvas.drawRect(left - angleWidth, top - angleHeight, left + mLineLength,
                top, paint);
        canvas.drawRect(left - angleWidth, top - angleHeight, left,
                top + mLineLength, paint);
        // 右上角
        canvas.drawRect(right - mLineLength, top - angleHeight,
                right + angleWidth, top, paint);
        canvas.drawRect(right, top - angleHeight, right + angleWidth,
                top + mLineLength, paint);
        // 左下角
        canvas.drawRect(left - angleWidth, bottom, left + mLineLength,
                bottom + angleHeight, paint);
        canvas.drawRect(left - angleWidth, bottom - mLineLength, left,
                bottom + angleHeight, paint);
        // 右下
        canvas.drawRect(right - mLineLength, bottom, right,
                bottom + angleHeight, paint);
        canvas.drawRect(right, bottom - mLineLength, right + angleWidth,
                bottom + angleHeight, paint);
    }

    /**
     * 绘制移动扫描线
     */
    private void drawScanner(Canvas canvas, Rect rect) {
        // 移动扫描线的Y位置
        canvas.translate(0, translateY);
        // The canvas is already shifted by translateY, so this 20-pixel-tall rect, inset 10 pixels
        // per side, lands at frame top plus translateY. drawScanner runs last in onDraw, which
        // keeps the shift off the mask, text and corners.
        Rect mRect = new Rect(rect.left + 10, rect.top ,
                rect.right - 10, rect.top + 20);
        canvas.drawBitmap(bitmap, null, mRect, paint);
        translateY += 5;
        // Example: for a 675-pixel frame the line moves 5 pixels per frame starting at 20, and
        // when the value reaches 655 it restarts at 20.
        if (translateY >= rect.height() - 20) {
            translateY = 20;
        }
    }


}
