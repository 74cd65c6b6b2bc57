/*
 * One line of an order: the menu item and an optional sub item, each by id and name, plus a
 * quantity, type, subType and price. No line total is stored or computed, so a caller multiplying
 * quantity by price must first check both for null, since unboxing null throws
 * NullPointerException.
 */
package com.pridarix.common.models;

public class OrderItem {

    /**
     * orderId and subType have setters only.
     */
    private Integer orderId;
    private Integer menuItemId;
    /**
     * subItemId and subItemName are set separately, so one can be present without the other.
     */
    private Integer subItemId;
    /**
     * No range check: zero or negative quantities are accepted as given.
     */
    private Integer quantity;
    private String menuItemName;
    private String subItemName;
    private String type;
    private String subType;
    private Double price;

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(Integer menuItemId) {
        this.menuItemId = menuItemId;
    }

    public Integer getSubItemId() {
        return subItemId;
    }

    public void setSubItemId(Integer subItemId) {
        this.subItemId = subItemId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getMenuItemName() {
        return menuItemName;
    }

    public void setMenuItemName(String menuItemName) {
        this.menuItemName = menuItemName;
    }

    public String getSubItemName() {
        return subItemName;
    }

    public void setSubItemName(String subItemName) {
        this.subItemName = subItemName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
