// Stand-in for MPAndroidChart's BarChart: a plain View that draws one bar per entry, scaled to the
// largest y, in its data set's colour, with each bar's x label taken through the X axis's formatter
// and, when the set asks for it, the value above the bar. Zoom, shadows, grid, legend, description
// and animation are accepted and not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {

    private final ComponentBase mDescription = new ComponentBase();
    private final ComponentBase mLegend = new ComponentBase();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public ComponentBase getDescription() {
        return mDescription;
    }

    public ComponentBase getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * Ignored here; MPAndroidChart adds half a bar width to each end of the x range so edge bars
     * show whole.
     */
    public void setFitBars(boolean enabled) {
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float line = mPaint.getTextSize() * 1.4f;
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText("暂无数据", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        // Scaled to the largest y, at least 1; a maximum set on the left axis is ignored here,
        // unlike MPAndroidChart.
        float yMax = Math.max(1, mData.getYMax());
        float xMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : mData.getXMax() + 1;
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - line;
        float height = bottom - getPaddingTop() - line;
        float step = width / Math.max(1, xMax);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float cx = left + (e.getX() + 0.5f) * step;
                float top = bottom - Math.max(0, e.getY()) / yMax * height;
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(cx - step * 0.4f, top, cx + step * 0.4f, bottom, mPaint);
                mPaint.setColor(Color.DKGRAY);
                // Drawn even when the X axis is disabled, unlike MPAndroidChart, which then draws
                // no labels.
                canvas.drawText(mXAxis.getFormattedLabel(e.getX()), cx, bottom + line * 0.8f, mPaint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(String.valueOf((int) e.getY()), cx, top - line * 0.2f, mPaint);
                }
            }
        }
    }
}
