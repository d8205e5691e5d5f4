// Stand-in for MPAndroidChart's YAxis: the value axis (BarChart scales the bars to the largest y).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
