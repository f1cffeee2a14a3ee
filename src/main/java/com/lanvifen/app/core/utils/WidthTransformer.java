/*
 * A Picasso Transformation that shrinks images wider than a dimension resource down to that width,
 * keeping the aspect ratio. Images that are narrower or equal are passed through untouched.
 */
package com.lanvifen.app.core.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class WidthTransformer implements Transformation {

    private int targetWidth;

    public WidthTransformer(int widthRes, Context context) {
        // The target width is read once, in pixels, when the transformer is built.
        this.targetWidth = context.getResources().getDimensionPixelSize(widthRes);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (source.getWidth() > targetWidth) {
            // Multiplying before dividing keeps integer precision; for example, 1000x600 with a
            // target of 500 gives 600*500/1000 = 300.
            int targetHeight = source.getHeight() * targetWidth / source.getWidth();
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Picasso expects the input to be recycled when a new bitmap is returned, and never
            // when the source itself is returned.
            source.recycle();
            return result;
        } else {
            return source;
        }
    }

    @Override
    public String key() {
        // Distinct widths give distinct keys, so Picasso caches their results separately.
        return "width:" + targetWidth;
    }

}
