/*
 * Account record: identity and contact details, password and otp strings, several status strings,
 * and links to an Organization, a Role, a License and a list of Sites. Nested objects are stored
 * and returned by reference, so changing the Organization returned by getOrganization changes the
 * one this User holds.
 */
package com.pridarix.common.models;

import java.util.List;

public class User {

    private Integer id;
    private String name;
    private String phone;
    private String email;
    /**
     * password has a getter and a setter, while otp has a setter only, so an otp set here cannot
     * be read back through this class.
     */
    private String password;
    /**
     * status, orderStatus and referCodeStatus have getters only.
     */
    private String status;
    private String orderStatus;
    private String referCodeStatus;
    /**
     * source and country have setters only.
     */
    private String source;
    private String country;
    private String otp;
    private String dob;
    private String gender;
    private Organization organization;
    /**
     * sites has a getter but no setter and may be null, so callers must check before iterating.
     */
    private List<Site> sites;
    /**
     * role and license have getters only and may be null, so a call such as getRole().getName()
     * throws NullPointerException when role was never filled.
     */
    private Role role;
    private License license;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getReferCodeStatus() {
        return referCodeStatus;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public List<Site> getSites() {
        return sites;
    }

    public Role getRole() {
        return role;
    }

    public License getLicense() {
        return license;
    }
}
