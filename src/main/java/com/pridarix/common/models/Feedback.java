/*
 * Collects contact details, a comment and five ratings. Every field has a setter and none has a
 * getter, so the class's own methods give no way to read the values back.
 */
package com.pridarix.common.models;

public class Feedback {

    /**
     * siteId and orgId are boxed and stay null if never set.
     */
    private Integer siteId;
    private Integer orgId;
    private String email;
    /**
     * dob is a string, and its format is not checked here.
     */
    private String dob;
    private String phone;
    private String name;
    private String comment;
    /**
     * The five ratings are primitive doubles, so an unset rating is 0.0 rather than null, and a
     * zero cannot be told apart from a rating never given.
     */
    private double clienliness;
    private double foodQuality;
    private double responseTime;
    private double service;
    private double valueOfMoney;

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setClienliness(double clienliness) {
        this.clienliness = clienliness;
    }

    public void setFoodQuality(double foodQuality) {
        this.foodQuality = foodQuality;
    }

    public void setResponseTime(double responseTime) {
        this.responseTime = responseTime;
    }

    public void setService(double service) {
        this.service = service;
    }

    public void setValueOfMoney(double valueOfMoney) {
        this.valueOfMoney = valueOfMoney;
    }
}
