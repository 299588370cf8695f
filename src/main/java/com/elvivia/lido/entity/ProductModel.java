/*
 * Read-only product specification with name, index, stock and price in fen. It has getters only,
 * and the fixed serialVersionUID keeps its serialized form compatible across builds.
 */
package com.elvivia.lido.entity;

import java.io.Serializable;

/**
 * 商品规格，price 单位为分
 */
public class ProductModel implements Serializable {
	private static final long serialVersionUID = -7031564271863617372L;
	private String model_name;
	private String model_index;
	private int stock;
	private long price;

	public String getModel_name() {
		return model_name;
	}
	public String getModel_index() {
		return model_index;
	}
	public int getStock() {
		return stock;
	}
	public long getPrice() {
		return price;
	}
}
