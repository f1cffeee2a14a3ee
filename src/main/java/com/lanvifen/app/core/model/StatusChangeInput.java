/*
 * Bundles a target status number, the message ids it applies to and a session string into one
 * input object. With no setters, only the three-argument constructor fills it; the empty one
 * leaves newStatus at 0 and the other fields null.
 */
package com.lanvifen.app.core.model;

import java.util.List;

public class StatusChangeInput {

    private int newStatus;

    private List<Long> messageIds;

    private String session;

    public StatusChangeInput() {}

    public StatusChangeInput(int newStatus, List<Long> messageIds, String session) {
        this.newStatus = newStatus;
        this.messageIds = messageIds;
        this.session = session;
    }

    public int getNewStatus() {
        return newStatus;
    }

    public List<Long> getMessageIds() {
        return messageIds;
    }

    public String getSession() {
        return session;
    }
}
