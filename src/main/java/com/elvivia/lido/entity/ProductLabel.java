/*
 * Holds one product label's id and display name as strings. Neither setter checks its argument, so
 * a null is stored exactly as given.
 */
package com.elvivia.lido.entity;

/**
 * 产品标签
 *
 */
public class ProductLabel {
    private String product_label_id;
    private String label_name;

    public String getProduct_label_id() {
        return product_label_id;
    }

    public void setProduct_label_id(String product_label_id) {
        this.product_label_id = product_label_id;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }
}
