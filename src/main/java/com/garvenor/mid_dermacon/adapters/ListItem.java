/*
 * Holds one generic list entry: id, name, description, picture reference and a data-type string.
 * All are set once in the constructor and only read through getters afterwards.
 */
package com.garvenor.mid_dermacon.adapters;

public class ListItem {
    private String id, name, desc, pic, datatype;

    public ListItem(String id, String name, String desc, String pic, String datatype ) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.pic = pic;
        this.datatype = datatype;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getID(){
        return id;
    }

    public String getPic(){
        return pic;
    }

    public String getDatatype() { return datatype; }
}
