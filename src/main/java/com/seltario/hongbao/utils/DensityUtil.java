/*
 * Converts dp to pixels and rounds half up for positive values: 3 dp at density 1.5 is 4.5 + 0.5,
 * which casts to 5.
 */
package com.seltario.hongbao.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DensityUtil {

    /**
     * dp转px
     */
    public static int dp2px(float dpValue, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
