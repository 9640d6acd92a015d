/*
 * Holds one agenda entry as sixteen string fields, filled in constructor order. They include its
 * time range, date, status, break and added flags, and speaker, data and tag text. Each field
 * keeps the exact string given, so flags such as is_break and is_added are text, not booleans.
 * Only is_added has a setter, making it the one value that can change after construction.
 */
package com.garvenor.mid_dermacon.adapters;

public class ListItemAgenda {
    private String id,event_id, title, location, time_from, time_to, date, status, description, is_break, added_on, updated_on, is_added, speakers, data, tags;

    /**
     * All arguments are strings and positional, so two swapped arguments still compile. They must
     * be passed in the declared order.
     */
    public ListItemAgenda(String id, String event_id, String title, String location, String time_from, String time_to, String date, String status, String description, String is_break, String added_on, String updated_on, String is_added, String speakers, String data, String tags) {

        this.id =id;
        this.event_id = event_id;
        this.title = title;
        this.location = location;
        this.time_from = time_from ;
        this.time_to = time_to;
        this.date = date;
        this.status = status;
        this.description = description;
        this.is_break = is_break;
        this.added_on = added_on;
        this.updated_on = updated_on;
        this.is_added = is_added;
        this.speakers = speakers;
        this.data = data;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getTime_from() {
        return time_from;
    }

    public String getTime_to() {
        return time_to;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getIs_break() {
        return is_break;
    }

    public String getAdded_on() {
        return added_on;
    }

    public String getUpdated_on() {
        return updated_on;
    }

    public String getIs_added() {
        return is_added;
    }

    /**
     * This changes the object itself, so any list holding this item sees the new value the next
     * time the row is bound.
     */
    public void setIs_added(String is_added) {
        this.is_added = is_added;
    }

    public String getSpeakers() {
        return speakers;
    }

    public String getData() {
        return data;
    }

    public String getTags() {
        return tags;
    }
}
