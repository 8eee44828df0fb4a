/*
 * Holds one user's profile and counter values as strings and fills them from server JSON.
 * parseMoreData reads the level text and the six xz counters from the outer object, then passes
 * its nested "userInfo" object to parseData for the profile fields. Several getters and both parse
 * methods map null or the text "null" to a default ("0" or an empty string), so the UI never has
 * to test for either. The model only holds the values it is given and does not check them.
 */
package com.normerix.pregnant.model;

import com.normerix.pregnant.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {
    private String uid;

    private String nickName;
    private String headerImgUrl;
    private String account;
    private String accountID;
    private String birthdayBaby;
    private String levelInfo;
    /**
     * The six xz counters are stored as text; their getters turn null or "null" into "0", so a
     * new, unparsed model reports "0" for each.
     */
    private String xz1;
    private String xz2;
    private String xz3;
    private String xz4;
    private String xz5;
    private String xz6;
    private String status;
    /**
     * Login, registration and sign-in times are kept exactly as the server sent them; this class
     * does not parse them.
     */
    private String lastesLoginTime;
    private String regTime;
    private String score;
    private String signInTime;
    private String levelDesc;
    private String appID;
    private String yunStatus;

    /**
     * Returns "0" rather than null, so a model whose sign-in time was never set reads as "0".
     */
    public String getSignInTime() {
        return (signInTime == null || "null".equals(signInTime)) ? "0" : signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getYunStatus() {
        return yunStatus;
    }

    public void setYunStatus(String yunStatus) {
        this.yunStatus = yunStatus;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLastesLoginTime() {
        return lastesLoginTime;
    }

    public void setLastesLoginTime(String lastesLoginTime) {
        this.lastesLoginTime = lastesLoginTime;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getHeaderImgUrl() {
        return headerImgUrl;
    }

    public String getHeaderDisImgUrl() {
        return (headerImgUrl == null) ? headerImgUrl : (headerImgUrl.startsWith("http://") ? headerImgUrl :
                Constants.BASE_PIC_URL+headerImgUrl);
    }

    public void setHeaderImgUrl(String headerImgUrl) {
        this.headerImgUrl = headerImgUrl;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getBirthdayBaby() {
        return birthdayBaby;
    }

    public void setBirthdayBaby(String birthdayBaby) {
        this.birthdayBaby = birthdayBaby;
    }

    public String getLevelInfo() {
        return levelInfo;
    }

    public void setLevelInfo(String levelInfo) {
        this.levelInfo = levelInfo;
    }

    public String getLevelDesc() {
        return levelDesc;
    }

    public void setLevelDesc(String levelDesc) {
        this.levelDesc = levelDesc;
    }

    public String getXz1() {
        return (xz1 == null || "null".equals(xz1)) ? "0" : xz1;
    }

    public void setXz1(String xz1) {
        this.xz1 = xz1;
    }

    public String getXz2() {
        return (xz2 == null || "null".equals(xz2)) ? "0" : xz2;
    }

    public void setXz2(String xz2) {
        this.xz2 = xz2;
    }

    public String getXz3() {
        return (xz3 == null || "null".equals(xz3)) ? "0" : xz3;
    }

    public void setXz3(String xz3) {
        this.xz3 = xz3;
    }

    public String getXz4() {
        return (xz4 == null || "null".equals(xz4)) ? "0" : xz4;
    }

    public void setXz4(String xz4) {
        this.xz4 = xz4;
    }

    public String getXz5() {
        return (xz5 == null || "null".equals(xz5)) ? "0" : xz5;
    }

    public void setXz5(String xz5) {
        this.xz5 = xz5;
    }

    public String getXz6() {
        return (xz6 == null || "null".equals(xz6)) ? "0" : xz6;
    }

    public void setXz6(String xz6) {
        this.xz6 = xz6;
    }

    /**
     * Copies the profile fields in the order written; org.json's getString throws JSONException
     * when a key is missing, and the catch below stops the parse there. Every field set before the
     * missing key keeps its new value and every later field keeps its old one. For example, if
     * "score" is absent, uid through reg_time are updated but birthday, sign-in time, status and
     * yun status are not.
     */
    public void parseData(JSONObject jsonObject) {
        try {

            setUid(jsonObject.getString("uid"));
            setNickName(jsonObject.getString("nickname_user"));
            setHeaderImgUrl(jsonObject.getString("header_img_url"));
            setAccount(jsonObject.getString("third_account"));
            setAccountID(jsonObject.getString("third_accoun_id"));
            setLastesLoginTime(jsonObject.getString("last_login_time"));
            setRegTime(jsonObject.getString("reg_time"));
            setScore(jsonObject.getString("score"));
            setBirthdayBaby(jsonObject.getString("birthday_baby"));
            // A JSON null birthday becomes an empty string, so callers test for "" instead of null
            // or "null".
            if (getBirthdayBaby() == null || "null".equals(getBirthdayBaby())) {
                setBirthdayBaby("");
            }
            if (birthdayBaby == null || birthdayBaby.length() == 0) {
                yunStatus = "1";
            }
            setSignInTime(jsonObject.getString("sign_in_time"));
            if (getSignInTime() == null || "null".equals(getSignInTime())) {
                setSignInTime("");
            }
            setStatus(jsonObject.getString("status"));

            setYunStatus(jsonObject.getString("yun_status"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills level and counter data from the outer object and then the profile from its nested
     * "userInfo" object. A missing outer key throws before "userInfo" is reached, so in that case
     * the profile is not refreshed at all.
     */
    public void parseMoreData(JSONObject jsonObject) {
        try {

            setLevelInfo(jsonObject.getString("levelInfo"));
            setLevelDesc(jsonObject.getString("levelDesc"));

            String xzCount;
            // Each counter is set to "0" here when it is null or "null", so the stored field holds
            // "0" as well as the getter's result.
            xzCount = jsonObject.getString("xz1");
            xzCount = (xzCount == null || "null".equals(xzCount)) ? "0" : xzCount;
            setXz1(xzCount);
            xzCount = jsonObject.getString("xz2");
            xzCount = (xzCount == null || "null".equals(xzCount)) ? "0" : xzCount;
            setXz2(xzCount);
            xzCount = jsonObject.getString("xz3");
            xzCount = (xzCount == null || "null".equals(xzCount)) ? "0" : xzCount;
            setXz3(xzCount);
            xzCount = jsonObject.getString("xz4");
            xzCount = (xzCount == null || "null".equals(xzCount)) ? "0" : xzCount;
            setXz4(xzCount);
            xzCount = jsonObject.getString("xz5");
            xzCount = (xzCount == null || "null".equals(xzCount)) ? "0" : xzCount;
            setXz5(xzCount);
            xzCount = jsonObject.getString("xz6");
            xzCount = (xzCount == null || "null".equals(xzCount)) ? "0" : xzCount;
            setXz6(xzCount);

            // getJSONObject throws when "userInfo" is missing or is not an object, and the catch
            // below then leaves the profile fields unchanged.
            JSONObject jsonObj = jsonObject.getJSONObject("userInfo");
            parseData(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
