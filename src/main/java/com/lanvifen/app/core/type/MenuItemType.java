/*
 * Enumerates the menu entries, each paired with two drawable resources: one icon for the normal
 * state and one for the pressed state. values() returns the entries in this declaration order,
 * from INFO to EXIT.
 */
package com.lanvifen.app.core.type;

import com.lanvifen.app.R;

public enum MenuItemType {
    INFO(R.drawable.ic_overview_normal, R.drawable.ic_overview_press),
    ROAMING(R.drawable.ic_roaming_normal, R.drawable.ic_roaming_press),
    NEWS(R.drawable.ic_news_normal, R.drawable.ic_news_press),
    RADIO(R.drawable.ic_radio_normal, R.drawable.ic_radio_press),
    FAQ(R.drawable.ic_faq_normal, R.drawable.ic_faq_press),
    CONTACTS(R.drawable.ic_contacts_normal, R.drawable.ic_contacts_press),
    OFFERS(R.drawable.ic_offers_normal, R.drawable.ic_offers_press),
    DETALISATION(R.drawable.ic_report_normal, R.drawable.ic_report_press),
    PAYMENT(R.drawable.ic_replenishment_normal, R.drawable.ic_replenishment_press),
    EXIT(R.drawable.ic_logout_normal, R.drawable.ic_logout_press);


    /**
     * The constructor takes the normal icon first and the pressed icon second, matching the order
     * of arguments in each constant.
     */
    MenuItemType(int resourceNormal, int resourcePressed) {
        this.resourceNormal = resourceNormal;
        this.resourcePressed = resourcePressed;
    }

    /**
     * These fields are set once in the constructor and are only read through the getters below.
     */
    private int resourceNormal;
    private int resourcePressed;

    public int getResourceNormal() {
        return resourceNormal;
    }

    public int getResourcePressed() {
        return resourcePressed;
    }
}
