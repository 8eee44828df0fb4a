/*
 * Reads one post's JSON into four strings through parseData. Each getter returns the stored text
 * unchanged, or an empty string for a key that was absent.
 */
package com.normerix.pregnant.model;

import org.json.JSONObject;

/**
 * One post (说说) of the user. url is relative to the server's /yunyu/Uploads/ and empty when the
 * post has no picture; time is in epoch seconds.
 */
public class UploadDataModel {
    private String picID;
    private String time;
    private String url;
    private String desc;

    public String getPicID() {
        return picID;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    public void parseData(JSONObject jsonObject) {
        picID = jsonObject.optString("pic_id");
        time = jsonObject.optString("add_time");
        // optString also returns an empty string for a missing key, so an absent url looks the
        // same as a post without a picture.
        url = jsonObject.optString("url");
        desc = jsonObject.optString("description");
    }
}
