/*
 * Promotion whose name, description and image can be read, while siteId, orgId and sequence can
 * only be written. id has neither a getter nor a setter, so the class's own methods never read or
 * change it.
 */
package com.pridarix.common.models;

public class Promotion {

    private Integer id;
    private String name;
    private String description;
    private String backgroundImage;
    private Integer siteId;
    private Integer orgId;
    /**
     * Boxed Integer that stays null until set. Nothing here sorts by it.
     */
    private Integer sequence;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }
}
