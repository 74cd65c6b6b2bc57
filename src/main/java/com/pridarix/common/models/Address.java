/*
 * Holds one address: free-text address, landmark and location, a type label, coordinates as
 * strings, the owning user and organization ids, and a selected flag. id has a getter but no
 * setter, while userId and orgId have setters but no getters.
 */
package com.pridarix.common.models;

public class Address {

    private Integer id;
    private Integer userId;
    private String address;
    private String landmark;
    private String location;
    private String type;
    /**
     * Latitude and longitude are strings rather than numbers. Nothing here checks their format, so
     * any caller needing numbers must parse them.
     */
    private String latitude;
    private String longitude;
    private Integer orgId;
    /**
     * Boxed Boolean that starts null, not false, so unboxing it before it is set throws
     * NullPointerException.
     */
    private Boolean selected;

    public Integer getId() {
        return id;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
