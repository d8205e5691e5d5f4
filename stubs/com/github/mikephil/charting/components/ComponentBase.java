// Stand-in for MPAndroidChart's ComponentBase: the on/off switch of the chart's parts (axes,
// legend, description).
package com.github.mikephil.charting.components;

public class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
