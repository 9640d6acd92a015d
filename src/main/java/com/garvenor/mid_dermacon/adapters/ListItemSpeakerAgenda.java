/*
 * Immutable holder for one session on a speaker's page, with title, location, date, topic and time
 * set once by the constructor.
 */
package com.garvenor.mid_dermacon.adapters;

/**
 * One session that a speaker gives; time is the "from-to" text.
 */
public class ListItemSpeakerAgenda {
    private String title, location, date, topic, time;

    /**
     * All five arguments are strings, so the order must match.
     */
    public ListItemSpeakerAgenda(String title, String location, String date, String topic, String time) {
        this.title = title;
        this.location = location;
        this.date = date;
        this.topic = topic;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getTopic() {
        return topic;
    }

    public String getTime() {
        return time;
    }
}
