/*
 * Immutable row built by FragmentHome.loadOffline from one session of the stored agenda, and
 * searched there by title, location, moderators, chair persons and speakers. There are no setters,
 * so a change such as adding the session to the user's agenda shows only after loadOffline builds
 * new items.
 */
package com.garvenor.mid_dermacon.adapters;

/**
 * One agenda row under a sticky day header. date is the day label shown in the header and number
 * the day's index, which is the header id; data is the item's raw JSON for the details screen.
 */
public class ListItemMyAgenda {
    /**
     * is_added is "1" when the session id is among the stored agenda ids and "0" otherwise. date
     * is already formatted as dd MMM yyyy, and number is the day index as text, such as "0" for
     * the first day.
     */
    private String id, event_id, title, location, time_from, time_to, date, status, description, is_break, added_on, updated_on, is_added, speakers, data, number, moderators, chair_persons;

    /**
     * Eighteen positional strings; FragmentHome passes them in this exact order, and a swap would
     * still compile.
     */
    public ListItemMyAgenda(String id, String event_id, String title, String location, String time_from, String time_to, String date, String status, String description, String is_break, String added_on, String updated_on, String is_added, String speakers, String data, String number, String moderators, String chair_persons) {
        this.id = id;
        this.event_id = event_id;
        this.title = title;
        this.location = location;
        this.time_from = time_from;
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
        this.number = number;
        this.moderators = moderators;
        this.chair_persons = chair_persons;
    }

    public String getId() {
        return id;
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

    public String getIs_break() {
        return is_break;
    }

    public String getIs_added() {
        return is_added;
    }

    public String getData() {
        return data;
    }

    public String getNumber() {
        return number;
    }

    public String getSpeakers() {
        return speakers;
    }

    public String getModerators() {
        return moderators;
    }

    public String getChair_persons() {
        return chair_persons;
    }
}
