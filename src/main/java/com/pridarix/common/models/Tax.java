/*
 * One tax entry: name, financial year, state, country and a value, plus the site and organization
 * it belongs to. id has no accessors. value is a boxed Double with no range check, and nothing
 * here applies it to any amount.
 */
package com.pridarix.common.models;

public class Tax {

    private Integer id;
    private String name;
    /**
     * financialYear is a string whose format is not checked.
     */
    private String financialYear;
    private String state;
    private String country;
    private Double value;
    /**
     * siteId and orgId have setters only.
     */
    private Integer siteId;
    private Integer orgId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFinancialYear() {
        return financialYear;
    }

    public void setFinancialYear(String financialYear) {
        this.financialYear = financialYear;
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

    public void setCountry(String country) {
        this.country = country;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }
}
