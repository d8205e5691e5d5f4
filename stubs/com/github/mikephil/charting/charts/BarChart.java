// Stand-in for MPAndroidChart's BarChart: a plain View that draws one bar per entry, scaled to the
// largest y, in its data set's colour, with the x labels taken through the X axis's formatter, the
// y labels on the left and, when the set asks for them, each bar's value above it.
// Pinch zoom is only recorded; this stand-in does not zoom.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.HashSet;
import java.util.Set;

public class BarChart extends View {

    /** Number of steps between 0 and the top of the y axis. */
    private static final int Y_STEPS = 4;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /** Writes the numbers drawn above the bars. */
    private final ValueFormatter mValueFormatter = new ValueFormatter() {
    };

    private BarData mData;
    private boolean mPinchZoom = false;
    private boolean mDrawBarShadow = false;
    private boolean mDrawGridBackground = false;
    private boolean mFitBars = false;
    /** 0..1, how far the bars have grown; animateY runs it up from 0. */
    private float mPhaseY = 1f;
    private ValueAnimator mAnimator;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final RectF mBar = new RectF();

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * With fit bars on, the x range is widened by half a bar on each side so the outer bars show
     * whole.
     */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    /**
     * Drops the data; the chart then shows only a "no data" note.
     */
    public void clear() {
        mData = null;
        invalidate();
    }

    /**
     * Grows the bars from the bottom over durationMillis.
     */
    public void animateY(int durationMillis) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMillis);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mPhaseY = 1f;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float lineH = fm.descent - fm.ascent;
        float gap = lineH / 3;

        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("暂无数据", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }

        // Y range: 0 up to the fixed maximum or the largest y.
        float yMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : mData.getYMax();
        if (yMax <= 0) {
            yMax = 1;
        }
        // X range: the entries' x positions, or up to the X axis's fixed maximum.
        float pad = mFitBars ? mData.getBarWidth() / 2 : 0;
        float xLo = mData.getXMin() - pad;
        float xHi = (mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : mData.getXMax()) + pad;
        if (xHi <= xLo) {
            xHi = xLo + 1;
        }

        // Room around the bars for the labels.
        float yLabelW = 0;
        if (mAxisLeft.isEnabled()) {
            for (int i = 0; i <= Y_STEPS; i++) {
                yLabelW = Math.max(yLabelW,
                        mTextPaint.measureText(mAxisLeft.getFormattedLabel(yMax * i / Y_STEPS)));
            }
            yLabelW += gap;
        }
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float xLabelH = mXAxis.isEnabled() ? lineH + gap : 0;
        float legendH = mLegend.isEnabled() ? lineH + gap : 0;
        mContent.set(getPaddingLeft() + yLabelW,
                getPaddingTop() + lineH + (xBottom ? 0 : xLabelH),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - legendH - (xBottom ? xLabelH : 0));
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }
        float scaleX = mContent.width() / (xHi - xLo);
        float scaleY = mContent.height() / yMax;

        if (mDrawGridBackground) {
            mBarPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mBarPaint);
        }

        // Y axis: labels on the left, grid lines across.
        if (mAxisLeft.isEnabled()) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= Y_STEPS; i++) {
                float v = yMax * i / Y_STEPS;
                float py = mContent.bottom - v * scaleY;
                canvas.drawText(mAxisLeft.getFormattedLabel(v), mContent.left - gap,
                        py + lineH / 2 - fm.descent, mTextPaint);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(mContent.left, py, mContent.right, py, mLinePaint);
                }
            }
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mLinePaint);
        }

        // X axis: one label per bar position, through the axis formatter.
        if (mXAxis.isEnabled()) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float labelY = xBottom ? mContent.bottom + gap - fm.ascent : mContent.top - gap - fm.descent;
            Set<Float> done = new HashSet<>();
            for (IBarDataSet set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    float x = set.getEntryForIndex(i).getX();
                    if (!done.add(x)) {
                        continue;
                    }
                    float px = mContent.left + (x - xLo) * scaleX;
                    canvas.drawText(mXAxis.getFormattedLabel(x), px, labelY, mTextPaint);
                    if (mXAxis.isDrawGridLinesEnabled()) {
                        canvas.drawLine(px, mContent.top, px, mContent.bottom, mLinePaint);
                    }
                }
            }
            float axisY = xBottom ? mContent.bottom : mContent.top;
            canvas.drawLine(mContent.left, axisY, mContent.right, axisY, mLinePaint);
        }

        // Bars, and the values above them.
        float half = mData.getBarWidth() / 2 * scaleX;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.clipRect(mContent.left, getPaddingTop(), mContent.right, mContent.bottom);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float px = mContent.left + (e.getX() - xLo) * scaleX;
                if (mDrawBarShadow) {
                    mBarPaint.setColor(Color.argb(40, 0, 0, 0));
                    canvas.drawRect(px - half, mContent.top, px + half, mContent.bottom, mBarPaint);
                }
                float h = Math.max(0, e.getY()) * mPhaseY * scaleY;
                mBar.set(px - half, mContent.bottom - h, px + half, mContent.bottom);
                mBarPaint.setColor(set.getColor(i));
                canvas.drawRect(mBar, mBarPaint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(mValueFormatter.getFormattedValue(e.getY() * mPhaseY),
                            px, mBar.top - gap, mTextPaint);
                }
            }
        }
        canvas.restore();

        // Legend: a colour square and the label of each set, along the bottom.
        if (mLegend.isEnabled()) {
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float lx = getPaddingLeft();
            float ly = getHeight() - getPaddingBottom() - fm.descent;
            for (IBarDataSet set : mData.getDataSets()) {
                mBarPaint.setColor(set.getColor(0));
                canvas.drawRect(lx, ly + fm.ascent, lx + lineH * 0.8f, ly + fm.ascent + lineH * 0.8f,
                        mBarPaint);
                lx += lineH + gap / 2;
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, lx, ly, mTextPaint);
                lx += mTextPaint.measureText(label) + lineH;
            }
        }
    }
}
