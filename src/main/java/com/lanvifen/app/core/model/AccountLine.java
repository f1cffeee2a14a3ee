package com.lanvifen.app.core.model;

/**
 * An account row with a title and two text lines under it, all fixed at construction.
 */
public class AccountLine extends AccountSingleLine {
    protected final String firstLine;
    protected final String secondLine;

    public AccountLine(String title, String firstLine, String secondLine) {
        super(title);
        this.firstLine = firstLine;
        this.secondLine = secondLine;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public String getSecondLine() {
        return secondLine;
    }
}
