/*
 * Supplies progress-bar drawables by cycling through a fixed queue of four, so successive calls
 * get the colors in a repeating order.
 */
package com.lanvifen.app.core.utils;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.ResourceDiscount;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public class Colors {

    private static final Queue<Integer> progressDrowables = new ArrayDeque<Integer>() {{
        add(R.drawable.progress_blue);
        add(R.drawable.progress_red);
        add(R.drawable.progress_green);
        add(R.drawable.progress_orange);
    }};

    /**
     * This is a working copy of the template queue. It is rotated in place, so its position is
     * static state shared by all callers for the life of the process.
     */
    private static Queue<Integer> progressDrowablesUse = new ArrayDeque<>(progressDrowables);

    // Hands out the progress drawables in rotation
    public static Integer getProgressDrawable(){
        // poll takes the head and add puts it back at the tail. The first call returns blue, then
        // red, green and orange, and the fifth call returns blue again.
        Integer drawable  = progressDrowablesUse.poll();
        progressDrowablesUse.add(drawable);
        return drawable;
    }

    public static void setColors(List<ResourceDiscount> resources) {
    }
}
