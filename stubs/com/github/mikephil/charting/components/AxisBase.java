// Stand-in for MPAndroidChart's AxisBase: what both axes share, namely an optional fixed maximum and
// the formatter that turns axis values into label text (grid lines are not drawn).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private boolean mCustomAxisMax = false;
    private float mAxisMaximum = 0f;
    private ValueFormatter mValueFormatter = new ValueFormatter() {
    };

    public void setDrawGridLines(boolean enabled) {
    }

    /**
     * Fixes the end of the axis; the chart no longer takes it from the data.
     */
    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public void resetAxisMaximum() {
        mCustomAxisMax = false;
    }

    public boolean isAxisMaxCustom() {
        return mCustomAxisMax;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setValueFormatter(ValueFormatter f) {
        mValueFormatter = f;
    }

    /**
     * Label text for an axis value, through the formatter.
     */
    public String getFormattedLabel(float value) {
        return mValueFormatter.getFormattedValue(value, this);
    }
}
