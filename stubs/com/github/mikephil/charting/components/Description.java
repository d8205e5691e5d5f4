// Stand-in for MPAndroidChart's Description: callers only switch it off, so it holds nothing but
// the enabled flag (no caller gives it any text to draw).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
