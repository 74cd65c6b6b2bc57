/*
 * Option under a menu item whose id, name and price can only be read and whose selected flag can
 * be written.
 */
package com.pridarix.common.models;

public class SubMenuItem {

    private Integer id;
    private String name;
    private Double price;
    /**
     * selected starts null, not false, so unboxing it before it is set throws
     * NullPointerException.
     */
    private Boolean selected;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
