/*
 * Builds a category tree from nested JSON. parseData reads one node, then creates a new node for
 * each entry of its children array and parses that entry the same way, so one call on the root
 * fills the whole tree. expand and imgRid are never read from JSON; only their setters change
 * them.
 */
package com.normerix.pregnant.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a 百宝箱 tree: a category (level 1, 2 or 3) or a question. Level-1 ids are also the
 * levels of the category icon drawable. The children list is never null.
 */
public class BaiBaoModel {
    private String ID;
    private String title;
    private String desc;
    private int imgRid;
    private int level;
    private boolean expand;
    /**
     * Only parseData fills this list, and it appends. A new node starts with an empty list.
     */
    private List<BaiBaoModel> baiBaoModels = new ArrayList<BaiBaoModel>();

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public int getImgRid() {
        return imgRid;
    }

    public void setImgRid(int imgRid) {
        this.imgRid = imgRid;
    }

    public int getLevel() {
        return level;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public List<BaiBaoModel> getBaiBaoModels() {
        return baiBaoModels;
    }

    public void parseData(JSONObject jsonObject) {
        ID = jsonObject.optString("id");
        title = jsonObject.optString("title");
        desc = jsonObject.optString("desc");
        // optInt gives 0 when level is missing or not a number, so such a node reports level 0.
        level = jsonObject.optInt("level");
        JSONArray children = jsonObject.optJSONArray("children");
        // The null check lets a node without a children array end as a leaf with an empty list.
        for (int i = 0; children != null && i < children.length(); i++) {
            BaiBaoModel child = new BaiBaoModel();
            child.parseData(children.optJSONObject(i));
            baiBaoModels.add(child);
        }
    }
}
