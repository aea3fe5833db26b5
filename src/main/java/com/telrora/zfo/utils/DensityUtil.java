package com.telrora.zfo.utils;

import android.content.res.Resources;

/**
 * dp 与 px 的换算
 */
public class DensityUtil {

    /**
     * Converts dp to px with the display's density, rounded to the nearest pixel.
     */
    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 8 dp at density 2.0 gives 16 px, and 3
        // dp at 1.5 gives 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
