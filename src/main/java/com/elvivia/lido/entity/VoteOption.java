/*
 * One option of a vote, with a read-only index String and the text shown for it.
 */
package com.elvivia.lido.entity;

/**
 * 投票选项
 */
public class VoteOption {
	private String option_index;
	private String option_content;

	public String getOption_index() {
		return option_index;
	}
	public String getOption_content() {
		return option_content;
	}
}
