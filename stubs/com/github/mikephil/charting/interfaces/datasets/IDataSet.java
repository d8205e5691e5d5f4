// Stand-in for MPAndroidChart's IDataSet: a list of entries drawn in its colours, with a
// switch for drawing each entry's value.
package com.github.mikephil.charting.interfaces.datasets;

public interface IDataSet<T> {

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();

    int getEntryCount();

    T getEntryForIndex(int index);

    /**
     * Colour of the entry at index; the colours repeat when there are fewer than entries.
     */
    int getColor(int index);
}
