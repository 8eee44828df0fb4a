/*
 * Copies one news item's four JSON strings into fields through parseData. The getters return null
 * before parsing and an empty string for any key the object lacks.
 */
package com.normerix.pregnant.model;

import org.json.JSONObject;

/**
 * One news item of the news lists. imgUrl is relative to the server's /yunyu/ root.
 */
public class InfoModel {
    private String ID;
    private String title;
    private String imgUrl;
    private String desc;

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void parseData(JSONObject jsonObject) {
        ID = jsonObject.optString("id");
        title = jsonObject.optString("title");
        // Stored exactly as the server sends it, with no root prefix added here.
        imgUrl = jsonObject.optString("img_url");
        desc = jsonObject.optString("desc");
    }
}
