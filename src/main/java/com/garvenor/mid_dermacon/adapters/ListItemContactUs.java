/*
 * Holds one contact's name, phone number, two lines of detail and image url, filled by setters;
 * any field not set stays null. AdapterContactUs shows the texts and image and dials the number.
 */
package com.garvenor.mid_dermacon.adapters;

/**
 * One event contact: detail is the profile and subDetail the organisation.
 */
public class ListItemContactUs {
    /**
     * number is the text placed after "tel:" by the dial action.
     */
    private String name, number, detail, subDetail, image;


    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setSubDetail(String subDetail) {
        this.subDetail = subDetail;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getDetail() {
        return detail;
    }

    public String getSubDetail() {
        return subDetail;
    }

    public String getImage() {
        return image;
    }
}
