/*
 * Exposes a status and an expiry date, both strings with getters only. The date is not parsed
 * here.
 */
package com.pridarix.common.models;

public class License {

    private String status;
    private String expiryDate;

    public String getStatus() {
        return status;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
