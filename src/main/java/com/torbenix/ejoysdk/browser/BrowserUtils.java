package com.torbenix.ejoysdk.browser;

import android.content.Context;

/**
 * Small helpers for building the browser's views in code.
 */
public class BrowserUtils {
    /**
     * Converts density-independent pixels to pixels, rounded to the nearest one.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
