/*
 * Holds an organization's id, name, logo and background image, and only id has a setter.
 */
package com.pridarix.common.models;

public class Organization {

    private Integer id;
    private String name;
    /**
     * logo and backgroundImage are plain strings that are neither loaded nor checked here.
     */
    private String logo;
    private String backgroundImage;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }
}
