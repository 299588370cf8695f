/*
 * Data holder for one supermarket: its own and its merchant's ids, icon, name, description,
 * collection flag, image, address and distance, plus two nested lists, one of ProductType
 * categories and one of HotProduct entries. Unlike Product and ProductType, it does not implement
 * Serializable, so writing it with Java serialization throws NotSerializableException.
 */
package com.elvivia.lido.entity;

import java.util.List;

/**
 * 超市
 */
public class Supermarket {
    private String merchant_id;
    private String supermarket_id;
    private String icon_url;
    private String supermarket_name;
    private String supermarket_desc;
    /**
     * The collection flag is text, so it is compared as a string rather than as a boolean.
     */
    private String is_collection;
    private String img;
    private String address;
    /**
     * A double that reads 0.0 until set; this class fixes no unit for it.
     */
    private double supermarket_distance;
    /**
     * hot_list holds ProductType groups, each carrying its own Product list, while
     * hot_product_list below holds only id and image pairs. Both lists are stored and returned by
     * reference.
     */
    private List<ProductType> hot_list;
    private List<HotProduct> hot_product_list;

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIs_collection() {
        return is_collection;
    }

    public void setIs_collection(String is_collection) {
        this.is_collection = is_collection;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public List<ProductType> getHot_list() {
        return hot_list;
    }

    public void setHot_list(List<ProductType> hot_list) {
        this.hot_list = hot_list;
    }

    public List<HotProduct> getHot_product_list() {
        return hot_product_list;
    }

    public void setHot_product_list(List<HotProduct> hot_product_list) {
        this.hot_product_list = hot_product_list;
    }

    public String getSupermarket_id() {
        return supermarket_id;
    }

    public void setSupermarket_id(String supermarket_id) {
        this.supermarket_id = supermarket_id;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getSupermarket_name() {
        return supermarket_name;
    }

    public void setSupermarket_name(String supermarket_name) {
        this.supermarket_name = supermarket_name;
    }

    public String getSupermarket_desc() {
        return supermarket_desc;
    }

    public void setSupermarket_desc(String supermarket_desc) {
        this.supermarket_desc = supermarket_desc;
    }

    public double getSupermarket_distance() {
        return supermarket_distance;
    }

    public void setSupermarket_distance(double supermarket_distance) {
        this.supermarket_distance = supermarket_distance;
    }
}
