/*
 * Plain holder for dashboard totals: order counts by state, stock counts, total order value, two
 * scores, and the org and site they belong to. It has no logic, only getters and setters over its
 * fields.
 */
package com.pridarix.common.models;

public class ApplicationSummary {

    /**
     * Counters are boxed Long, so a value never set reads as null rather than 0, and callers that
     * unbox must check for null first.
     */
    private Long newOrders;
    private Long pendingOrders;
    private Long cancelOrders;
    private Long successOrders;
    private Long inStock;
    private Long outOfStock;

    /**
     * Boxed like the counters, so it stays null when unset.
     */
    private Double totalOrderValue;

    /**
     * Both scores are boxed Doubles; there is no range check on them.
     */
    private Double overAllScore;
    private Double qualityScore;

    /**
     * Boxed Integers: an unset id stays null, which is distinct from an id of 0.
     */
    private Integer orgId;
    private Integer siteId;

    public Long getNewOrders() {
        return newOrders;
    }

    public void setNewOrders(Long newOrders) {
        this.newOrders = newOrders;
    }

    public Long getPendingOrders() {
        return pendingOrders;
    }

    public void setPendingOrders(Long pendingOrders) {
        this.pendingOrders = pendingOrders;
    }

    public Long getCancelOrders() {
        return cancelOrders;
    }

    public void setCancelOrders(Long cancelOrders) {
        this.cancelOrders = cancelOrders;
    }

    public Long getSuccessOrders() {
        return successOrders;
    }

    public void setSuccessOrders(Long successOrders) {
        this.successOrders = successOrders;
    }

    public Long getInStock() {
        return inStock;
    }

    public void setInStock(Long inStock) {
        this.inStock = inStock;
    }

    public Long getOutOfStock() {
        return outOfStock;
    }

    public void setOutOfStock(Long outOfStock) {
        this.outOfStock = outOfStock;
    }

    public Double getTotalOrderValue() {
        return totalOrderValue;
    }

    public void setTotalOrderValue(Double totalOrderValue) {
        this.totalOrderValue = totalOrderValue;
    }

    public Double getOverAllScore() {
        return overAllScore;
    }

    public void setOverAllScore(Double overAllScore) {
        this.overAllScore = overAllScore;
    }

    public Double getQualityScore() {
        return qualityScore;
    }

    public void setQualityScore(Double qualityScore) {
        this.qualityScore = qualityScore;
    }

    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }
}
