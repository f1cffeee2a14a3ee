/*
 * Lists traffic categories, each with a numeric id, a label string resource and an optional color
 * resource.
 */
package com.lanvifen.app.core.type;

import com.lanvifen.app.R;

public enum TrafficType {
    /**
     * ALL has a null color, so callers of getColor must check for null before using the value as a
     * resource id.
     */
    ALL(0, R.string.service_type_all, null),
    SMS(1, R.string.service_type_sms, R.color.color_green),
    VOICE(2, R.string.service_type_voice, R.color.color_red),
    DATA(3, R.string.service_type_data, R.color.cyan),
    PAY(4, R.string.service_type_pay, R.color.colorBlack);

    private int strings;
    private int id;
    private Integer color;

    TrafficType(int id, int strings, Integer color) {
        this.strings = strings;
        this.id = id;
        this.color = color;
    }

    /**
     * Ids run from 0 to 4; any other value, such as 5, throws IllegalArgumentException instead of
     * returning a default.
     */
    public static TrafficType getById(int id) {
        for (TrafficType type : values()) {
            if (type.getId() == id )
                return type;
        }
        throw new IllegalArgumentException();
    }

    public int getStrings() {
        return strings;
    }

    public int getId() {
        return id;
    }

    public Integer getColor() {
        return color;
    }
}
