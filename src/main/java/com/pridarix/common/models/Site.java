/*
 * One site of an organization: address and contact details, currency, language, branding images,
 * description, opening and closing times, coordinates, a geoFencing string, its taxes and a
 * selected flag. Times, coordinates and geoFencing are kept as strings and nothing here parses
 * them, so a check such as whether the site is open needs the caller to convert them first.
 */
package com.pridarix.common.models;

import java.util.List;

public class Site {

    private Integer id;
    /**
     * orgId has a getter only.
     */
    private Integer orgId;
    private String name;
    private String address;
    private String city;
    private String state;
    /**
     * country has a getter but no setter, unlike city and state.
     */
    private String country;
    private String phone;
    private String email;
    /**
     * currency is stored as given, and no formatting is applied here.
     */
    private String currency;
    private String logo;
    private String backgroundImage;
    private String desc;
    /**
     * Kept as text, so comparing two times as strings compares characters. For example, "9:00"
     * sorts after "10:00".
     */
    private String openTime;
    private String closeTime;
    private String language;
    /**
     * latitude and longitude can only be read.
     */
    private String latitude;
    private String longitude;
    /**
     * geoFencing is a string with getter only, and nothing here interprets it.
     */
    private String geoFencing;
    /**
     * Getter-only list returned as stored, so changes a caller makes to it affect this Site. It
     * may be null.
     */
    private List<Tax> taxes;
    /**
     * Boxed Boolean that starts null, so unboxing it before setSelected is called throws
     * NullPointerException.
     */
    private Boolean selected;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOrgId() {
        return orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLogo() {
        return logo;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getGeoFencing() {
        return geoFencing;
    }

    public List<Tax> getTaxes() {
        return taxes;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
