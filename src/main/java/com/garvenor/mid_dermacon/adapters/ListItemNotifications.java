/*
 * Mutable holder for one notification, filled through setters and read through getters; fields
 * that are not set stay null.
 */
package com.garvenor.mid_dermacon.adapters;

import java.io.Serializable;

/**
 * One notification; elementId is the web url for web-url notifications and the id of
 * the news item, session, quiz or poll otherwise.
 */
public class ListItemNotifications implements Serializable {
    /**
     * isRead and type are kept as text, not as a boolean or an enum, so callers compare strings.
     * Serializable works because every field is a String.
     */
    private String id, notification, time, isRead, type, elementId;


    public void setId(String id) {
        this.id = id;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * elementId holds either a url or an id depending on the type, so it must be read together
     * with getType.
     */
    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getId() {
        return id;
    }

    public String getNotification() {
        return notification;
    }

    public String getTime() {
        return time;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getType() {
        return type;
    }

    public String getElementId() {
        return elementId;
    }
}
