/*
 * Categorizes tariff items by a numeric id, each with a title string resource; the ids do not
 * follow declaration order, and PAYMENT is 1.
 */
package com.lanvifen.app.core.type;

import com.lanvifen.app.R;

public enum  TariffItemType {
    VOICE(2, R.string.cat_voice),
    MESSAGE(3, R.string.cat_msg),
    DATA(4, R.string.cat_inet),
    INFO(5, R.string.cat_info),
    PAYMENT(1, R.string.cat_pay),
    OTHER(-1, R.string.cat_others);

    private int id;
    private int title;
    TariffItemType(int id, int title){
        this.id = id;
        this.title = title;
    }

    /**
     * Unlike ServiceType, an unknown id throws IllegalArgumentException instead of falling back to
     * OTHER, which only id -1 reaches.
     */
    public static TariffItemType getById(int id) {
        for (TariffItemType type : values()) {
            if (type.id == id )
                return type;
        }
        throw new IllegalArgumentException();
    }

    public int getTitle() {
        return title;
    }
}
