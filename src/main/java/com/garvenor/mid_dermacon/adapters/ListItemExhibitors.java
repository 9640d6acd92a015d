/*
 * Immutable holder for one exhibitor: name, contact details, stall number, contact person,
 * website, images, profile text and products. Every field is a String, so the Serializable mark is
 * enough to pass an instance whole in an Intent extra or a Bundle. There are no setters.
 */
package com.garvenor.mid_dermacon.adapters;

import java.io.Serializable;

/**
 * One exhibitor; products is the JSON array text of its top products.
 */
public class ListItemExhibitors implements Serializable {
    /**
     * Because products is held as text, the object needs no product type to serialize; whoever
     * shows the products must parse it.
     */
    private String name, mobile_no, email, image, designation, stall_no, contact_person_name, website, contact_person_designation, icon, profile, products;

    /**
     * Twelve positional string arguments: swapping two compiles without warning, so callers must
     * follow this order exactly.
     */
    public ListItemExhibitors(String name, String mobile_no, String email, String image, String designation, String stall_no, String contact_person_name, String website, String contact_person_designation, String icon, String profile, String products) {
        this.name = name;
        this.mobile_no = mobile_no;
        this.email = email;
        this.image = image;
        this.designation = designation;
        this.stall_no = stall_no;
        this.contact_person_name = contact_person_name;
        this.website = website;
        this.contact_person_designation = contact_person_designation;
        this.icon = icon;
        this.profile = profile;
        this.products = products;
    }

    public String getName() {
        return name;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getDesignation() {
        return designation;
    }

    public String getStall_no() {
        return stall_no;
    }

    public String getContact_person_name() {
        return contact_person_name;
    }

    public String getWebsite() {
        return website;
    }

    public String getContact_person_designation() {
        return contact_person_designation;
    }

    public String getIcon() {
        return icon;
    }

    public String getProfile() {
        return profile;
    }

    public String getProducts() {
        return products;
    }
}
