/*
 * Immutable holder for one event speaker's fields, all strings, set once through the constructor
 * and read through getters. There are no setters, so a changed speaker needs a new object.
 */
package com.garvenor.mid_dermacon.adapters;

/**
 * One speaker of the event; speaker_data is the speaker's raw JSON for the bio screen.
 */
public class ListItemEventSpeaker {
    private String id, pic, name, skill, location, mobile_no, email, speaker_data;

    /**
     * All eight arguments are strings, so swapping two still compiles; callers must follow the
     * order of the parameter list.
     */
    public ListItemEventSpeaker(String id, String pic, String name, String skill, String location, String mobile_no, String email, String speaker_data) {
        this.id = id;
        this.pic = pic;
        this.name = name;
        this.skill = skill;
        this.location = location;
        this.mobile_no = mobile_no;
        this.email = email;
        this.speaker_data = speaker_data;
    }

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public String getSkill() {
        return skill;
    }

    public String getLocation() {
        return location;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getEmail() {
        return email;
    }

    public String getSpeaker_data() {
        return speaker_data;
    }
}
