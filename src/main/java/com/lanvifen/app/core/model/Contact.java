/*
 * Mutable holder for a contact's text and two icon strings, one for in and one for out; every
 * field stays null until its setter is called.
 */
package com.lanvifen.app.core.model;

public class Contact {
    private String inIcon;
    private String outIcon;
    private String text;

    public String getInIcon() {
        return inIcon;
    }

    public void setInIcon(String inIcon) {
        this.inIcon = inIcon;
    }

    public String getOutIcon() {
        return outIcon;
    }

    public void setOutIcon(String outIcon) {
        this.outIcon = outIcon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
