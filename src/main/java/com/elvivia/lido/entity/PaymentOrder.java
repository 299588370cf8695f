/*
 * Pending bill row whose server values are read-only text, while cheak is a local flag, false
 * until set, that marks the row as ticked.
 */
package com.elvivia.lido.entity;

/**
 * 待缴账单；cheak 是本地的勾选状态
 */
public class PaymentOrder {
	private String record_id;
	private String item_name;
	private String begin_time;
	private String end_time;
	private String amount;
	private String state;
	private boolean cheak;

	public String getRecord_id() {
		return record_id;
	}
	public String getItem_name() {
		return item_name;
	}
	public String getBegin_time() {
		return begin_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getAmount() {
		return amount;
	}
	public String getState() {
		return state;
	}
	public boolean isCheak() {
		return cheak;
	}
	public void setCheak(boolean cheak) {
		this.cheak = cheak;
	}
}
