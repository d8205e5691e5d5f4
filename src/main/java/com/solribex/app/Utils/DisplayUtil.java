/*
 * Converts dp to whole pixels using the screen density, rounding half up: 3 dp at density 1.5
 * gives 5.
 */
package com.solribex.app.Utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtil {

    /**
     * dp转px（四舍五入）
     */
    public static int dp2px(float dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
