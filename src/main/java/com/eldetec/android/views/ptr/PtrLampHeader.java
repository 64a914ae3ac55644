package com.eldetec.android.views.ptr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.eldetec.android.geek.utils.Window;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header drawn as a hanging lamp: the bulb brightens as the list is pulled toward
 * the refresh line, stays lit while refreshing and goes dark on reset.
 */
public class PtrLampHeader extends View implements PtrUIHandler {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shade = new Path();
    /** 0 = dark, 1 = fully lit. */
    private float light;

    public PtrLampHeader(Context context) {
        super(context);
    }

    /**
     * Fixed height of 100dp, which the frame also keeps visible while refreshing.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Window.toPx(100));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, h = getHeight(), w = h / 4;
        // cord, shade, then the bulb under the shade
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(Window.toPx(1));
        canvas.drawLine(cx, 0, cx, h * 0.45f, paint);
        shade.reset();
        shade.moveTo(cx - w / 4, h * 0.45f);
        shade.lineTo(cx + w / 4, h * 0.45f);
        shade.lineTo(cx + w / 2, h * 0.65f);
        shade.lineTo(cx - w / 2, h * 0.65f);
        shade.close();
        canvas.drawPath(shade, paint);
        paint.setColor(Color.argb(60 + (int) (195 * light), 255, 200, 60));
        canvas.drawCircle(cx, h * 0.65f + w / 4, w / 4, paint);
    }

    private void setLight(float light) {
        this.light = Math.max(0, Math.min(1, light));
        invalidate();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setLight(0);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setLight(1);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setLight(0);
    }

    /**
     * While pulling, the light follows the distance to the refresh line: half way gives half light.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            setLight(ptrIndicator.getCurrentPosY() / (float) Math.max(1, ptrIndicator.getOffsetToRefresh()));
        }
    }
}
