/*
 * Converts density-independent pixels to device pixels using the context's display metrics. The
 * cast truncates, so 1 dp at density 1.5 gives 1 px.
 */
package com.lanvifen.app.core.utils;

import android.content.Context;
import android.util.TypedValue;

public class ConverterUtils {

    public static int dpToPixel(int dp, Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
