/*
 * Marks a record as incoming or outgoing and carries the drawable icon shown for each direction.
 */
package com.lanvifen.app.core.type;

import com.lanvifen.app.R;

public enum InOutType {
    IN(R.drawable.ic_incomig_calls),
    OUT(R.drawable.ic_outgoin);

    private int icon;

    InOutType(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }
}
