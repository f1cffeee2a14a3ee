/*
 * Lists how often something recurs (weekly, daily, monthly or once), each tied to the string
 * resource used as its label.
 */
package com.lanvifen.app.core.type;

import com.lanvifen.app.R;

public enum FrequencyType {
    WEEKLY(R.string.frq_weekly),
    DAILY(R.string.frq_daily),
    MONTHLY(R.string.frq_monthly),
    ONCE(R.string.frq_ones);

    private int strings;

    FrequencyType(int strings) {
        this.strings = strings;
    }

    public int getStrings() {
        return strings;
    }
}
