/*
 * Draws a row of circles, one per page of the pager's adapter, centred in the view, with the
 * current page filled and the rest outlined. setViewPager joins the indicator to a pager: it
 * becomes one of the pager's page-change listeners and an observer of its adapter, so both a page
 * selection and a data change trigger a redraw. Every page callback is also passed on to the
 * single listener set through setOnPageChangeListener, if there is one.
 */
package com.renrafen.app.aqi.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.renrafen.lib.tools.ToolUtils;

/**
 * One dot per page of the pager, the current page's filled. Page events reach the listener given
 * to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A 3dp radius; the centres of neighbouring dots lie four radii apart.
     */
    private final float mRadius = ToolUtils.dp2px(getContext(), 3);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Registered on the adapter the pager holds at this moment, so the pager needs its adapter
        // set before this call.
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                invalidate();
            }
        });
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        // With no pager or no adapter the count is 0, so the loop draws nothing and never reads
        // the current item.
        int count = adapter == null ? 0 : adapter.getCount();
        float gap = mRadius * 4;
        // Centres the row. At a width of 300px and a radius of 6px, gap = 24 and three pages give
        // x = (300 - 48) / 2 = 126, so the dots fall at 126, 150 and 174, with the middle one at
        // the view's centre.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setStyle(i == mViewPager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * gap, getHeight() / 2f, mRadius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection redraws, not scrolling, so the filled dot jumps to the new page instead
        // of sliding there.
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
