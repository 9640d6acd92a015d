/*
 * Immutable holder for one speaker's part in a session: picture, name, skill, email, talk topic
 * and time, along with the speaker id and raw JSON.
 */
package com.garvenor.mid_dermacon.adapters;

/**
 * One speaker of a session; speaker_data is the speaker's raw JSON for the bio screen.
 */
public class ListItemSessionSpeaker {
    private String pic, name, skill, email, topic, time, speaker_id, speaker_data;

    /**
     * Eight positional strings with no checking. A swapped pair compiles, so callers must keep
     * this order, which differs from ListItemEventSpeaker's.
     */
    public ListItemSessionSpeaker(String pic, String name, String skill, String email, String topic, String time, String speaker_id, String speaker_data) {
        this.pic = pic;
        this.name = name;
        this.skill = skill;
        this.email = email;
        this.topic = topic;
        this.time = time;
        this.speaker_id = speaker_id;
        this.speaker_data = speaker_data;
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

    public String getEmail() {
        return email;
    }

    public String getTopic() {
        return topic;
    }

    public String getTime() {
        return time;
    }

    public String getSpeaker_id() {
        return speaker_id;
    }

    public String getSpeaker_data() {
        return speaker_data;
    }
}
