/*
 * Picks the drawable for a row in a grouped table. Expanded groups get gray backgrounds and
 * collapsed groups get white ones shaped by the row's position, while child rows use gray bottom
 * or middle pieces.
 */
package com.lanvifen.app.core.utils;

import com.lanvifen.app.R;

public class TableBackgroundUtils {
    public static int getGroupBackground(boolean isOpened, boolean isFirst, boolean isLast){
        int background;
        // For an expanded group isLast is ignored, because its children follow it and supply the
        // bottom piece.
        if(isOpened){
            if(isFirst)
                background = R.drawable.table_bg_header_gray;
            else
                background = R.drawable.table_bg_middle_gray;
        }else{
            // A collapsed group that is both first and last stands alone, so it gets the full
            // background and not a header or bottom piece.
            if(isFirst && isLast)
                background = R.drawable.table_bg_full_white;
            else{
                if(isFirst)
                    background = R.drawable.table_bg_header_white;
                else{
                    if(isLast)
                        background = R.drawable.table_bg_bottom_white;
                    else
                        background = R.drawable.table_bg_middle_white;
                }
            }
        }
        return background;
    }

    public static int getChildBackground(boolean isLast){
        return isLast ? R.drawable.table_bg_bottom_gray : R.drawable.table_bg_middle_gray;
    }
}
