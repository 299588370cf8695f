/*
 * Read-only vote details: title, content, time range and options. Type and flag fields are
 * Strings, so callers test them with equals, for example "1".equals(getVote_ever()), before
 * reading getVote_option().
 */
package com.elvivia.lido.entity;

import java.util.List;

/**
 * 投票；vote_type 1 记名、2 不记名，vote_ever 为 "1" 时已投过 vote_option
 */
public class Vote {
	private String vote_id;
	private String vote_title;
	private String vote_content;
	private String start_time;
	private String end_time;
	private String vote_type;
	private String vote_ever;
	private String vote_option;
	/**
	 * Nothing here initialises this list, so it stays null unless it is filled in from outside.
	 */
	private List<VoteOption> option_list;

	public String getVote_id() {
		return vote_id;
	}
	public String getVote_title() {
		return vote_title;
	}
	public String getVote_content() {
		return vote_content;
	}
	public String getStart_time() {
		return start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getVote_type() {
		return vote_type;
	}
	public String getVote_ever() {
		return vote_ever;
	}
	public String getVote_option() {
		return vote_option;
	}
	public List<VoteOption> getOption_list() {
		return option_list;
	}
}
