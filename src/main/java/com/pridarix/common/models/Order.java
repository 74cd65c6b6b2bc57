/*
 * Whole order record: who placed it and where, money totals, line items, coupon, payment and
 * delivery details. taxAmount, totalAmount, totalPayable, deliveryCharges and discount are stored
 * exactly as given. None of them is computed from the others or from orderItems, so any code
 * needing them to agree has to set them together. Lists and nested objects are held by reference,
 * because setters store what they are passed and getters return that same object.
 */
package com.pridarix.common.models;

import java.util.List;

public class Order {

    private Integer id;
    private Integer siteId;
    private Integer orgId;
    /**
     * deviceId, customerEmail, userOrderStatus and referStatus have setters only, so this class
     * gives no way to read them back.
     */
    private String deviceId;
    /**
     * A single Tax object kept apart from taxAmount, so changing the Tax does not update
     * taxAmount.
     */
    private Tax tax;
    /**
     * orderDate is a string and is not parsed here. Ordering orders by it compares characters, not
     * dates.
     */
    private String orderDate;
    private Integer userId;
    private String customerName;
    private String customerPhone;
    private String customerEmail;
    private String userOrderStatus;
    private String referStatus;
    /**
     * Amounts are boxed Doubles, so each starts null, and adding them with + unboxes them and
     * throws NullPointerException if any is unset.
     */
    private Double taxAmount;
    private Double totalAmount;
    private Double totalPayable;
    /**
     * deliveryCharges has a setter but no getter.
     */
    private Double deliveryCharges;
    private Double discount;
    /**
     * creditPoints is a boxed Long and is not tied to discount or any total here.
     */
    private Long creditPoints;
    private String orderState;
    /**
     * setOrderItems stores the caller's list, and getOrderItems returns that same list, so edits
     * through either side affect this order.
     */
    private List<OrderItem> orderItems;
    /**
     * The coupon object and couponCode are separate fields. Setting one does not set the other, so
     * Coupon.getCode() and getCouponCode() can differ.
     */
    private Coupon coupon;
    private String couponCode;
    private String comment;
    private String paymentMode;
    private String paymentType;
    private String deliveryMode;
    /**
     * address is free text and addressId a number. They are independent, so either can be set
     * without the other.
     */
    private String address;
    private String source;
    /**
     * deliveryUserId is a String while userId is an Integer, so comparing the two needs a
     * conversion.
     */
    private String deliveryUserId;
    /**
     * paymentRefNo and kot have getters only.
     */
    private String paymentRefNo;
    private String kot;
    private Integer addressId;
    /**
     * Can hold several Payment entries, each with its own type. Their amounts are not checked
     * against totalPayable here, and each entry's type is separate from the order's own
     * paymentType.
     */
    private List<Payment> payments;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Tax getTax() {
        return tax;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setUserOrderStatus(String userOrderStatus) {
        this.userOrderStatus = userOrderStatus;
    }

    public void setReferStatus(String referStatus) {
        this.referStatus = referStatus;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Double getTotalPayable() {
        return totalPayable;
    }

    public void setTotalPayable(Double totalPayable) {
        this.totalPayable = totalPayable;
    }

    public void setDeliveryCharges(Double deliveryCharges) {
        this.deliveryCharges = deliveryCharges;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Long getCreditPoints() {
        return creditPoints;
    }

    public void setCreditPoints(Long creditPoints) {
        this.creditPoints = creditPoints;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(String deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDeliveryUserId() {
        return deliveryUserId;
    }

    public void setDeliveryUserId(String deliveryUserId) {
        this.deliveryUserId = deliveryUserId;
    }

    public String getPaymentRefNo() {
        return paymentRefNo;
    }

    public String getKot() {
        return kot;
    }

    public void setAddressId(Integer addressId) {
        this.addressId = addressId;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }
}
