package com.lanvifen.app.application;

import android.content.Context;
import android.graphics.Typeface;

import com.lanvifen.app.core.utils.T2Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static defaults (DEFAULT, SERIF, ...) with a font from the assets, so
 * every view that uses that default shows the app's font.
 */
public class FontsOverride {

    /**
     * A field that can't be replaced (the host forbids writing it) is logged and left as it was.
     */
    public static void setDefaultFont(Context context, String typefaceField, String assetPath) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        try {
            Field field = Typeface.class.getDeclaredField(typefaceField);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            T2Log.e("Font " + typefaceField + " not replaced", e);
        }
    }
}
