/*
 * Read-only community event except for its like state: likeCount and is_like have setters so that
 * a like toggle can update the shown item in place, while every other field stays as parsed.
 */
package com.elvivia.lido.entity;

/**
 * 社区活动；人数和计数是文本，直接显示
 */
public class Event {
	private String id;
	private String activity_name;
	private String activity_img;
	private String activity_content;
	private String address;
	private String sponsor;
	private String begin_time;
	private String end_time;
	private String enroll_end_time;
	private String enroll_limit;
	/**
	 * The counts and the enrolment limit are strings, so comparing or incrementing them needs
	 * parsing first; for example, likeCount "12" is parsed, becomes 13, and is written back as
	 * "13".
	 */
	private String enrollCount;
	private String commentCount;
	private String likeCount;
	private boolean is_like;
	private boolean is_end;
	private boolean is_enroll;

	public String getId() {
		return id;
	}
	public String getActivity_name() {
		return activity_name;
	}
	public String getActivity_img() {
		return activity_img;
	}
	public String getActivity_content() {
		return activity_content;
	}
	public String getAddress() {
		return address;
	}
	public String getSponsor() {
		return sponsor;
	}
	public String getBegin_time() {
		return begin_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getEnroll_end_time() {
		return enroll_end_time;
	}
	public String getEnroll_limit() {
		return enroll_limit;
	}
	public String getEnrollCount() {
		return enrollCount;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public String getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}
	public boolean isIs_like() {
		return is_like;
	}
	public void setIs_like(boolean is_like) {
		this.is_like = is_like;
	}
	public boolean isIs_end() {
		return is_end;
	}
	/**
	 * is_enroll has only a getter, so enrolling does not change this object locally.
	 */
	public boolean isIs_enroll() {
		return is_enroll;
	}
}
