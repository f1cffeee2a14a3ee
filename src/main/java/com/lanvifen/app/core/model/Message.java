/*
 * Message with an id, title, text and start date; all are fixed after construction except the read
 * flag, which setRead changes.
 */
package com.lanvifen.app.core.model;

import java.util.Date;

public class Message {
    private Long id;
    private String title;
    private String text;
    private Date startDate;
    /**
     * Primitive, so an instance made with the no-arg constructor starts as unread (false).
     */
    private boolean read;

    public Message() {
    }

    public Message(Long id, String title, String text, Date startDate, boolean read) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.startDate = startDate;
        this.read = read;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
