/*
 * Holds one committee member's picture reference, name, skill, email and organisation. All are set
 * in the constructor and only read through getters.
 */
package com.garvenor.mid_dermacon.adapters;

public class ListItemCommittee {
    private String pic, name, skill, email, organisation;

    /**
     * The first argument is the picture, not the name, so callers must pass pic first.
     */
    public ListItemCommittee(String pic, String  name, String skill, String email, String organisation) {
        this.pic = pic;
        this.name = name;
        this.skill = skill;
        this.email = email;
        this.organisation = organisation;
    }

    public String getOrganisation() {
        return organisation;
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
}
