/*
 * Maps one comment's JSON keys, whose names differ from the field names, onto four strings.
 * parseData fills them, and a missing key reads back as an empty string rather than null.
 */
package com.normerix.pregnant.model;

import org.json.JSONObject;

/**
 * One comment on an article. headerImgPath is relative to the server's /yunyu/Uploads/, time is
 * in epoch seconds.
 */
public class CommentModel {
    private String headerImgPath;
    private String nickName;
    private String time;
    private String content;

    public String getHeaderImgPath() {
        return headerImgPath;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public void parseData(JSONObject jsonObject) {
        headerImgPath = jsonObject.optString("header_img_url");
        nickName = jsonObject.optString("nickname_user");
        // add_time is kept as text, and this class never converts it.
        time = jsonObject.optString("add_time");
        content = jsonObject.optString("content");
    }
}
