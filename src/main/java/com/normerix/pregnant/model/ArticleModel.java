/*
 * Keeps one article that parseData read from JSON and turns its HTML body into plain text on every
 * call. Before parseData runs, the title is null and the filtered content is an empty string.
 */
package com.normerix.pregnant.model;

import org.json.JSONObject;

/**
 * One article: a title and its HTML content.
 */
public class ArticleModel {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    /**
     * The content as plain text: tags removed, entities for spaces undone, whitespace runs joined.
     */
    public String getContentFilter() {
        // Example: "<p>a&nbsp;&nbsp;b</p>\n" loses its tags, gains two spaces and ends as "a b".
        return content == null ? "" : content.replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
                .replaceAll("\\s+", " ").trim();
    }

    public void parseData(JSONObject jsonObject) {
        title = jsonObject.optString("title");
        content = jsonObject.optString("content");
    }
}
