/*
 * Holds coupon data whose fields split by accessor. siteId, userId, deviceId, orderAmount,
 * orderItems and channel have only setters. status, amount, minOrderAmount and type have only
 * getters, and code has both.
 */
package com.pridarix.common.models;

import java.util.List;

public class Coupon {

    private Integer siteId;
    private Integer userId;
    private String deviceId;
    private Double orderAmount;
    private String code;
    /**
     * setOrderItems stores the caller's list itself rather than a copy, so later changes to that
     * list show up here.
     */
    private List<OrderItem> orderItems;
    private String channel;
    private String status;
    private Double amount;
    /**
     * minOrderAmount can only be read; nothing here compares it with orderAmount.
     */
    private Double minOrderAmount;
    private String type;

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStatus() {
        return status;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getMinOrderAmount() {
        return minOrderAmount;
    }

    public String getType() {
        return type;
    }
}
