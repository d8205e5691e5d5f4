// Stand-in for MPAndroidChart's XAxis: the horizontal axis; BarChart draws its labels under the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    public void setPosition(XAxisPosition pos) {
    }
}
