/*
 * Data holder for one response record: response id, type name, nickname, icon, title, content,
 * response time, resident id and info id. Each field sits behind a getter and setter that store or
 * return it unchanged.
 */
package com.elvivia.lido.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 信息响应
 */
public class Response {
    /**
     * Unannotated fields are matched by Gson under their own names unless the Gson instance uses
     * another naming policy, so renaming any of them changes the JSON key they map to.
     */
    private String info_response_id;
    private String info_type_name;
    /**
     * Gson reads and writes this field under the JSON key nick_name. The Java name human_name can
     * therefore change freely, but changing the annotation value stops it matching existing
     * payloads.
     */
    @SerializedName("nick_name")
    private String human_name;
    private String icon_url;
    private String title;
    private String content;
    private String response_time;
    private String resident_id;
    private String info_id;

    public String getInfo_response_id() {
        return info_response_id;
    }

    public void setInfo_response_id(String info_response_id) {
        this.info_response_id = info_response_id;
    }

    public String getInfo_type_name() {
        return info_type_name;
    }

    public void setInfo_type_name(String info_type_name) {
        this.info_type_name = info_type_name;
    }

    public String getResident_id() {
        return resident_id;
    }

    public void setResident_id(String resident_id) {
        this.resident_id = resident_id;
    }

    public String getInfo_id() {
        return info_id;
    }

    public void setInfo_id(String info_id) {
        this.info_id = info_id;
    }

    public String getHuman_name() {
        return human_name;
    }

    public void setHuman_name(String human_name) {
        this.human_name = human_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getResponse_time() {
        return response_time;
    }

    public void setResponse_time(String response_time) {
        this.response_time = response_time;
    }
}
