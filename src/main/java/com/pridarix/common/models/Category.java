/*
 * Node of a category tree: each category carries its own list of child categories, which
 * CategoryFragment turns into one tab each. toString returns only the name.
 */
package com.pridarix.common.models;

import java.util.List;

public class Category {

    private Integer id;
    private String name;
    private String desc;
    private String backgroundImage;
    /**
     * Children of the same type, so the tree can go to any depth. The list may be null, which
     * CategoryFragment treats as having no children.
     */
    private List<Category> categories;
    private Integer siteId;
    private Integer orgId;
    private Integer type;
    private Integer sequence;
    /**
     * catId and subCatId each have a getter and a setter, and nothing ties them to id or to the
     * position in the tree.
     */
    private Integer catId;
    private Integer subCatId;

    public Integer getId() {
        return id;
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

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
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

    @Override
    public String toString() {
        // Returns the name unchanged, so a null name yields null here and prints as "null" when
        // the category is concatenated into a string.
        return name;
    }
}
