// Stand-in for MPAndroidChart's ValueFormatter: turns chart values into label text. Both methods
// are concrete, so a subclass overrides whichever it needs; the axis form falls back to the plain
// one, and the plain one writes the number itself.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    /**
     * Whole numbers without decimals (3.0 -> "3"), others with one decimal (2.25 -> "2.3").
     */
    public String getFormattedValue(float value) {
        if (value == Math.rint(value) && !Float.isInfinite(value)) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }

    /**
     * Label text for an axis value.
     */
    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
