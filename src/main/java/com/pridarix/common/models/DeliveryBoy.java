/*
 * Readable record of a person's id, name, mobile number, allocation flag and time, in which only
 * the selected flag can be written.
 */
package com.pridarix.common.models;

public class DeliveryBoy {

    private Integer id;
    private String name;
    private String mobile;
    private Boolean allocated;
    /**
     * time is kept as a string, so any ordering or arithmetic on it needs parsing by the caller.
     */
    private String time;
    /**
     * Boxed Boolean that starts null, so unboxing it before setSelected is called throws
     * NullPointerException.
     */
    private Boolean selected;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public Boolean getAllocated() {
        return allocated;
    }

    public String getTime() {
        return time;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
