// Stand-in for MPAndroidChart's ComponentBase: the on/off switch shared by the chart's parts
// (axes, legend, description). BarChart reads isEnabled() when it draws.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
