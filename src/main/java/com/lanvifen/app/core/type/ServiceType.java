/*
 * Groups services into categories keyed by a numeric id, each with a title string resource.
 * Lookups by id fall back to OTHERS, so an unknown id still gets a label.
 */
package com.lanvifen.app.core.type;

import com.lanvifen.app.R;

public enum ServiceType {
    DATA(1, R.string.cat_inet),
    RING(2, R.string.cat_ring),
    ENTER(3, R.string.cat_enter),
    ACCOUNT(4, R.string.cat_acc),
    NETWORK(5, R.string.cat_net),
    OTHERS(-1, R.string.cat_others);

    private int id;
    private int strings;

    ServiceType(int id, int strings) {
        this.id = id;
        this.strings = strings;
    }

    public int getId() {
        return id;
    }

    public int getStrings() {
        return strings;
    }

    /**
     * For example, id 3 gives ENTER, while 9 matches nothing and yields OTHERS, the same result
     * that -1 gives by a direct match.
     */
    public static ServiceType getInstanceById(int id) {
        for (ServiceType type : ServiceType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return ServiceType.OTHERS;
    }

    public static int getStringId(int id){
        return getInstanceById(id).getStrings();
    }
}
