package com.lanvifen.app.core.type;

/**
 * Message statuses the app sets on the server, with the id sent as "newStatus" / "status".
 */
public enum MessageType {
    READ(1),
    REMOVED(2);

    private int id;

    MessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
