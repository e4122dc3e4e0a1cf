/*
 * Draws a translucent 270-degree track that starts at 135 degrees (lower left, since Android
 * measures angles clockwise from three o'clock) and ends at lower right, leaving a gap at the
 * bottom. Over the track it draws a white arc whose sweep is the value's share of 500, and it
 * writes the rounded value in the middle. setCurrentValues stores the value and redraws.
 */
package com.renrafen.app.aqi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renrafen.lib.tools.ToolUtils;

/**
 * An arc filled in proportion to the value (the AQI, out of 500), with the value as text inside.
 */
public class ColorArcProgressBar extends View {

    private static final float MAX_VALUES = 500;
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private float currentValues;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(ToolUtils.dp2px(context, 10));
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(ToolUtils.dp2px(context, 48));
    }

    public void setCurrentValues(float currentValues) {
        this.currentValues = currentValues;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inset is the whole stroke width, so the stroke, which is centred on the rectangle's
        // edge, stays inside the view.
        float inset = mArcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        // A square of side size, centred horizontally and placed one inset from the top.
        mArcRect.set((getWidth() - size) / 2f, inset, (getWidth() + size) / 2f, inset + size);
        mArcPaint.setColor(0x55FFFFFF);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
        mArcPaint.setColor(Color.WHITE);
        // The value is clamped to 0..500 before scaling: 250 sweeps 135 degrees, 600 sweeps the
        // full 270, and -10 sweeps 0.
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE * Math.max(0, Math.min(currentValues, MAX_VALUES)) / MAX_VALUES, false, mArcPaint);
        // The text uses the unclamped value, so 612.4 shows "612" over a full arc. Adding a third
        // of the text size moves the baseline down so the digits sit roughly around the centre.
        canvas.drawText(String.valueOf(Math.round(currentValues)), mArcRect.centerX(),
                mArcRect.centerY() + mTextPaint.getTextSize() / 3, mTextPaint);
    }
}
