/*
 * Mutable holder for one news story, filled field by field through setters; fields that are never
 * set stay null.
 */
package com.garvenor.mid_dermacon.adapters;

import java.io.Serializable;

/**
 * One news story; Serializable so that it can travel in an intent.
 */
public class ListItemNews implements Serializable {
    /**
     * All ten fields are Strings, so Java serialization of the whole object works without extra
     * types. scheduleDate and the other fields hold the text they were given; nothing here parses
     * or checks them.
     */
    private String id, title, synopsis, content, image, postedBy, scheduleDate, eventId, type, url;


    /**
     * The setters do no checking; an empty string and null are both kept as given.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
