/*
 * Builds anti-aliased stroke paints with round caps from a color resource; the stroke width
 * defaults to 1 when none is given.
 */
package com.lanvifen.app.core.utils;

import android.content.Context;
import android.graphics.Paint;

public class PaintUtils  {

    public static Paint getPaint(Context context, int color){
        return getPaint(context, color, 1f);
    }

    public static Paint getPaint(Context context, int color, float width){
        Paint paint = new Paint();
        // color is a resource id resolved through the context's resources, not an ARGB value.
        paint.setColor(context.getResources().getColor(color));
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }
}
