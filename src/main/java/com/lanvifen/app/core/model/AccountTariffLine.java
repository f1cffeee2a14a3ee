/*
 * Account line that adds an image URL to the title, period and command passed up to AccountLine.
 */
package com.lanvifen.app.core.model;

public class AccountTariffLine extends AccountLine {
    protected final String imageUrl;

    public AccountTariffLine(String title, String period, String command, String imageUrl) {
        super(title, period, command);
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
