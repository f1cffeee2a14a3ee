package com.lanvifen.app.core.model;

/**
 * {@link AccountSingleLine} single line element contains only one field.
 *
 */
public class AccountSingleLine {
    /**
     * The field is final and has no setter, so the title cannot change after construction.
     */
    protected final String title;

    public AccountSingleLine(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
