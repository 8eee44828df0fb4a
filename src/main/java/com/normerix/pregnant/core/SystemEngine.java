/*
 * A lazily created singleton keeps the signed-in user and one HTTP client. Each public call builds
 * its form fields, mostly starting from userParams so the uid goes along, and hands them to post
 * with a kind code. post keeps the handler in pending until it answers. readData then uses the
 * kind to decide whether the answer updates userModel, yields a single value, or becomes a list of
 * models through readList.
 */
package com.normerix.pregnant.core;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.normerix.pregnant.model.ArticleModel;
import com.normerix.pregnant.model.BaiBaoModel;
import com.normerix.pregnant.model.CommentModel;
import com.normerix.pregnant.model.InfoModel;
import com.normerix.pregnant.model.UploadDataModel;
import com.normerix.pregnant.model.UserModel;
import com.normerix.pregnant.utils.Constants;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's session with the server: the signed-in user and the asynchronous calls of the newer
 * screens. Every call posts a form to Constants.BASEURL + /home/controller/action and answers its
 * listener once, on the UI thread, with a map: "resCode" "1" on success with "data" (a list of
 * models), "model", "version" and "url" as the call gives; on a refusal the server's resCode and
 * "resDesc"; on a network error or an unreadable answer RES_NETWORK_ERROR or RES_BAD_ANSWER.
 */
public class SystemEngine {
    /**
     * Local codes put into "resCode" when no usable answer arrives; the server's success code is
     * "1".
     */
    public static final String RES_NETWORK_ERROR = "-1";
    public static final String RES_BAD_ANSWER = "-2";

    /**
     * Kinds tell readData what to do with a successful answer: LOGIN replaces the user, USER and
     * SCORE update it, ARTICLE and VERSION give single values, NONE adds nothing, and every other
     * kind gives a "data" list.
     */
    private static final int USER = 1, LOGIN = 2, SCORE = 3, NEWS = 4, BAIBAO = 5, COMMENTS = 6,
            POSTS = 7, ARTICLES = 8, ARTICLE = 9, VERSION = 10, NONE = 11;

    /**
     * Created on the first getInstance; that method is synchronized so two threads cannot each
     * create one.
     */
    private static SystemEngine instance;

    private AsyncHttpClient client = new AsyncHttpClient();
    /** The handlers of the calls not answered yet: the library itself holds them only weakly. */
    private final Set<AsyncHttpResponseHandler> pending = new HashSet<AsyncHttpResponseHandler>();
    /**
     * Null until a LOGIN, USER or SCORE answer succeeds; while it is null, userParams sends an
     * empty uid.
     */
    private UserModel userModel;
    /**
     * Shared flag that only its getter and setter touch.
     */
    private boolean shuoFocused;

    public static synchronized SystemEngine getInstance() {
        if (instance == null) {
            instance = new SystemEngine();
        }
        return instance;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public boolean isShuoFocused() {
        return shuoFocused;
    }

    public void setShuoFocused(boolean shuoFocused) {
        this.shuoFocused = shuoFocused;
    }

    /** Registers or signs in a third-party account and keeps its user. */
    public void submitThirdAccountData(Context ctx, String accountTypeName, String outid, String userName,
                                       String icon, ISessionResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("third_account", accountTypeName);
        params.put("third_accoun_id", outid);
        params.put("nickname_user", userName);
        params.put("header_img_url", icon);
        // LOGIN kind, so a successful answer replaces userModel with the returned user.
        post(ctx, "/home/user/submitThirdAccount", params, LOGIN, listener);
    }

    public void getNewsList(Context ctx, int page, ISessionResultListener listener) {
        // Both news lists give InfoModel items, and the page goes out as a string alongside the
        // uid.
        post(ctx, "/home/article/getNewsList", pageParams(page), NEWS, listener);
    }

    public void getNewsHotList(Context ctx, int page, ISessionResultListener listener) {
        post(ctx, "/home/article/getNewsHotList", pageParams(page), NEWS, listener);
    }

    public void shareArticle(Context ctx, String articleID, ISessionResultListener listener) {
        // NONE kind: a success carries only resCode and resDesc.
        post(ctx, "/home/article/shareArticle", articleParams(articleID), NONE, listener);
    }

    public void collectionArticle(Context ctx, String articleID, ISessionResultListener listener) {
        post(ctx, "/home/article/collectArticle", articleParams(articleID), NONE, listener);
    }

    /** The category tree of one 百宝箱 top category (601 to 605). */
    public void getCategoryList(Context ctx, String categoryID, ISessionResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("categoryID", categoryID);
        post(ctx, "/home/baibao/getCategoryList", params, BAIBAO, listener);
    }

    public void getBaiBaoQuestionList(Context ctx, String categoryID, ISessionResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("categoryID", categoryID);
        post(ctx, "/home/baibao/getQuestionList", params, BAIBAO, listener);
    }

    /**
     * Unlike the other calls, the article id and page come before the context.
     */
    public void getCommentsByArticleID(String articleID, int page, Context ctx, ISessionResultListener listener) {
        RequestParams params = articleParams(articleID);
        params.put("page", String.valueOf(page));
        post(ctx, "/home/comment/getComments", params, COMMENTS, listener);
    }

    public void addComment(String articleID, String content, Context ctx, ISessionResultListener listener) {
        RequestParams params = articleParams(articleID);
        params.put("content", content);
        post(ctx, "/home/comment/addComment", params, NONE, listener);
    }

    /** The daily sign-in; the kept user gets the new sign-in time and score. */
    public void signIn(Context ctx, ISessionResultListener listener) {
        // USER kind: the answer's data is parsed into the kept user, or into a new one if nobody
        // has signed in.
        post(ctx, "/home/user/signIn", userParams(), USER, listener);
    }

    public void getUserStatus(Context ctx, String articleID, ISessionResultListener listener) {
        // ARTICLE kind: the answer becomes one ArticleModel under "model".
        post(ctx, "/home/article/getUserStatus", articleParams(articleID), ARTICLE, listener);
    }

    /** The user's own posts (说说). */
    public void getShuoShuoList(Context ctx, int page, ISessionResultListener listener) {
        // POSTS kind gives UploadDataModel items.
        post(ctx, "/home/userUploadPics/getUserPics", pageParams(page), POSTS, listener);
    }

    public void delShuoShuo(Context ctx, String picID, ISessionResultListener listener) {
        RequestParams params = userParams();
        params.put("picID", picID);
        post(ctx, "/home/userUploadPics/delUserPic", params, NONE, listener);
    }

    /** The tips for a week; statusTag 0 preparing, 1 pregnant, 2 baby born. */
    public void getUserEncyclopedicInfo(Context ctx, String weeks, int statusTag, ISessionResultListener listener) {
        // Starts from empty params, so unlike most calls no uid is sent.
        RequestParams params = new RequestParams();
        params.put("weeks", weeks);
        params.put("status", String.valueOf(statusTag));
        // ARTICLES falls through to readList's last branch, so its items are ArticleModel.
        post(ctx, "/home/article/getUserEncyclopedicInfo", params, ARTICLES, listener);
    }

    /** The level and medals; they and the user's data are kept in the user. */
    public void getUserScoreInfo(Context ctx, ISessionResultListener listener) {
        // SCORE kind: parseMoreData writes the extra fields into the kept user.
        post(ctx, "/home/user/getUserScoreInfo", userParams(), SCORE, listener);
    }

    /** birthday yyyy-MM-dd or empty; yunStatus "1" preparing, "0" with a due date or birthday. */
    public void modifyUserBirthday(Context ctx, String birthday, String yunStatus, ISessionResultListener listener) {
        RequestParams params = userParams();
        params.put("birthday", birthday);
        params.put("yun_status", yunStatus);
        post(ctx, "/home/user/modifyUserBirthday", params, USER, listener);
    }

    public void modifyUserNick(Context ctx, String nick, ISessionResultListener listener) {
        RequestParams params = userParams();
        params.put("nickname_user", nick);
        post(ctx, "/home/user/modifyUserNick", params, USER, listener);
    }

    public void checkVersion(Context ctx, ISessionResultListener listener) {
        // Sends no fields; a success gives "version" and "url" strings.
        post(ctx, "/home/version/checkVersion", new RequestParams(), VERSION, listener);
    }

    private RequestParams userParams() {
        RequestParams params = new RequestParams();
        // Every call built on this method sends uid, and it is empty while no user is known.
        params.put("uid", userModel == null ? "" : userModel.getUid());
        return params;
    }

    private RequestParams pageParams(int page) {
        RequestParams params = userParams();
        params.put("page", String.valueOf(page));
        return params;
    }

    private RequestParams articleParams(String articleID) {
        RequestParams params = userParams();
        params.put("did", articleID);
        return params;
    }

    /**
     * Every request goes through here, so each call gets its own handler tied to its kind and
     * listener.
     */
    private void post(Context ctx, String path, RequestParams params, final int kind,
                      final ISessionResultListener listener) {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Removed first, so answered handlers never stay in the set.
                pending.remove(this);
                HashMap<String, Object> mapData = new HashMap<String, Object>();
                try {
                    // Decoded as UTF-8. A missing resCode, malformed JSON, a null body or a parse
                    // failure in readData all land in the catch below.
                    JSONObject answer = new JSONObject(new String(responseBody, "UTF-8"));
                    mapData.put("resCode", answer.getString("resCode"));
                    // optString gives an empty string when resDesc is absent.
                    mapData.put("resDesc", answer.optString("resDesc"));
                    // Data is read only for resCode "1"; any other code passes the server's code
                    // and description on unchanged.
                    if ("1".equals(mapData.get("resCode"))) {
                        readData(kind, answer, mapData);
                    }
                } catch (Exception e) {
                    // Overwrites resCode and resDesc, so a "1" answer whose data fails to parse
                    // still reports a bad answer.
                    mapData.put("resCode", RES_BAD_ANSWER);
                    mapData.put("resDesc", "服务器数据有误，请稍后重试！");
                }
                // Called for failures too, so a listener must check resCode before it reads "data"
                // or "model".
                listener.onResultData(mapData);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pending.remove(this);
                HashMap<String, Object> mapData = new HashMap<String, Object>();
                mapData.put("resCode", RES_NETWORK_ERROR);
                mapData.put("resDesc", "网络连接失败，请检查网络！");
                listener.onResultData(mapData);
            }
        };
        // Added before the request starts, so even an immediate answer finds it and removes it.
        pending.add(handler);
        client.post(ctx, Constants.BASEURL + path, params, handler);
    }

    private void readData(int kind, JSONObject answer, HashMap<String, Object> mapData) throws JSONException {
        switch (kind) {
            // The new user is swapped in only after parsing succeeds, so a failed parse keeps the
            // previous user.
            case LOGIN:
                UserModel user = new UserModel();
                user.parseData(answer.getJSONObject("data"));
                userModel = user;
                break;
            case USER:
                // USER and SCORE update the kept user in place, creating it first if nobody has
                // signed in.
                if (userModel == null) {
                    userModel = new UserModel();
                }
                userModel.parseData(answer.getJSONObject("data"));
                break;
            case SCORE:
                if (userModel == null) {
                    userModel = new UserModel();
                }
                userModel.parseMoreData(answer.getJSONObject("data"));
                break;
            case ARTICLE:
                ArticleModel article = new ArticleModel();
                article.parseData(answer.getJSONObject("data"));
                mapData.put("model", article);
                break;
            case VERSION:
                JSONObject version = answer.getJSONObject("data");
                // Both fields are required; if either is missing, the whole answer becomes a bad
                // answer.
                mapData.put("version", version.getString("version"));
                mapData.put("url", version.getString("url"));
                break;
            case NONE:
                break;
            default:
                // NEWS, BAIBAO, COMMENTS, POSTS and ARTICLES expect "data" to be an array.
                mapData.put("data", readList(kind, answer.getJSONArray("data")));
        }
    }

    /**
     * Each array element must be an object, and element i becomes element i of the list. Example:
     * COMMENTS with three objects gives three CommentModels in the same order.
     */
    private ArrayList<Object> readList(int kind, JSONArray array) throws JSONException {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (kind == NEWS) {
                InfoModel model = new InfoModel();
                model.parseData(item);
                list.add(model);
            } else if (kind == BAIBAO) {
                BaiBaoModel model = new BaiBaoModel();
                model.parseData(item);
                list.add(model);
            } else if (kind == COMMENTS) {
                CommentModel model = new CommentModel();
                model.parseData(item);
                list.add(model);
            } else if (kind == POSTS) {
                UploadDataModel model = new UploadDataModel();
                model.parseData(item);
                list.add(model);
            } else {
                // ARTICLES, and any other kind that reaches here, is read as ArticleModel.
                ArticleModel model = new ArticleModel();
                model.parseData(item);
                list.add(model);
            }
        }
        return list;
    }
}
