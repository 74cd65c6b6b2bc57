/*
 * Describes one menu entry: name and description, type and subType, status, an image, three price
 * fields, and its place in a three-level category path given both as ids and as display names.
 * subMenuItems lists options that each carry their own price and selected flag. Nothing here
 * relates offerPrice, mrp and discount to one another, so any code needing them to agree has to
 * set them together.
 */
package com.pridarix.common.models;

import java.util.List;

public class MenuItem {

    private Integer id;
    private String name;
    private String desc;
    private String type;
    private String subType;
    /**
     * status and backgroundImage have getters only.
     */
    private String status;
    private String backgroundImage;
    /**
     * The three names have no setters, so changing catId, subCatId or subSubCatId through its
     * setter leaves the matching name as it was.
     */
    private String catName;
    private String subCatName;
    private String subSubCatName;
    /**
     * The three prices are independent boxed Doubles, each possibly null. For example, setting mrp
     * to 100.0 and discount to 10.0 leaves offerPrice unchanged.
     */
    private Double offerPrice;
    private Double mrp;
    private Double discount;
    /**
     * Each level id can be set on its own, and no check keeps the three in a valid parent-child
     * chain.
     */
    private Integer catId;
    private Integer subCatId;
    private Integer subSubCatId;
    private Integer siteId;
    private Integer orgId;
    /**
     * sequence, siteId and orgId have setters only.
     */
    private Integer sequence;
    /**
     * Getter-only list returned as stored, so a caller that changes it changes this item. It may
     * be null.
     */
    private List<SubMenuItem> subMenuItems;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getStatus() {
        return status;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getCatName() {
        return catName;
    }

    public String getSubCatName() {
        return subCatName;
    }

    public String getSubSubCatName() {
        return subSubCatName;
    }

    public Double getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(Double offerPrice) {
        this.offerPrice = offerPrice;
    }

    public Double getMrp() {
        return mrp;
    }

    public void setMrp(Double mrp) {
        this.mrp = mrp;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Integer getCatId() {
        return catId;
    }

    public void setCatId(Integer catId) {
        this.catId = catId;
    }

    public Integer getSubCatId() {
        return subCatId;
    }

    public void setSubCatId(Integer subCatId) {
        this.subCatId = subCatId;
    }

    public Integer getSubSubCatId() {
        return subSubCatId;
    }

    public void setSubSubCatId(Integer subSubCatId) {
        this.subSubCatId = subSubCatId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public List<SubMenuItem> getSubMenuItems() {
        return subMenuItems;
    }
}
