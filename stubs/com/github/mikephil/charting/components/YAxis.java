// Stand-in for MPAndroidChart's YAxis: the value axis BarChart draws on the left, with a few
// evenly spaced labels (and grid lines when enabled).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
