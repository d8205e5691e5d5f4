/*
 * Turns chart axis values into text labels by picking from a fixed label array.
 */
package com.solribex.app.bean;

import android.util.Log;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class MyXFormatter extends ValueFormatter implements IAxisValueFormatter {
    private String[] mValues;
    private static final String TAG = "MyXFormatter";

    public MyXFormatter(String[] values) {
        this.mValues = values;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        Log.d(TAG, "----->getFormattedValue: " + value);
        // The value is truncated, then wrapped by the array length: with five labels, 7.9 becomes
        // 7 and then index 2.
        return mValues[(int) value %mValues.length];
    }
}
