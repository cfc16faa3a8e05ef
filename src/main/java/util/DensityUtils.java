/*
 * Converts dp to pixels, rounding half up: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
 */
package util;

import android.content.Context;

/**
 * dp与px换算
 */
public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
