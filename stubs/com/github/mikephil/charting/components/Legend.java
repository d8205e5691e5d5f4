// Stand-in for MPAndroidChart's Legend: when enabled, BarChart draws one colour square and label
// per data set along the bottom edge.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
