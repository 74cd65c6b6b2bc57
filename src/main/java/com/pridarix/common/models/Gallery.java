/*
 * Gallery entry whose type, url and name can only be read and whose siteId and orgId can only be
 * written.
 */
package com.pridarix.common.models;

public class Gallery {

    private Integer siteId;
    private Integer orgId;
    private String type;
    /**
     * url is a plain string and is not validated here.
     */
    private String url;
    private String name;

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
