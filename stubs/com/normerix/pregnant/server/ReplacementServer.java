// Stands in for the app's web server, the /yunyu site: the account, news, 百宝箱, comment, post,
// sign-in, score and version endpoints that core.SystemEngine calls, the JSON lists of the older
// screens, picture likes, the multipart uploads, the pages the WebViews open and the pictures.
// Every answer is computed from an in-memory state seeded from seed.txt. JDK only, so it runs in a
// plain JVM (main) as well as inside the tests.
package com.normerix.pregnant.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ReplacementServer implements HttpHandler, ReplacementServerMBean {
    /** Where the running server is registered, once per JVM, whichever class loader started it. */
    public static final String MBEAN_NAME = "com.normerix.pregnant.server:type=ReplacementServer";

    private static final int NEWS_PAGE = 6;      // getNewsList, getNewsHotList
    private static final int LIST_PAGE = 5;      // comments, posts
    private static final int OLD_NEWS_PAGE = 10; // androidGetNews: NewsActivity shows five a pager page
    private static final int OLD_PAGE = 3;       // androidGetTitleAndContent, lists
    private static final int SIGN_IN_SCORE = 5, COMMENT_SCORE = 2, POST_SCORE = 10;
    private static final String DEFAULT_HEADER = "Picture/header/0.png";

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    /** Uploaded pictures by their path under /yunyu. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Answers set through setNextAnswer, by path; each answers one request. */
    private final Map<String, Reply> nextAnswers = new HashMap<>();
    private HttpServer server;
    private int port;

    /**
     * Starts the server once per JVM, on 127.0.0.1 at the port pregnant.baseurl names there, else at a
     * free port, points the app at it through
     * the system property pregnant.baseurl unless that is already set, and returns its base.
     */
    public static String start() {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(MBEAN_NAME);
            synchronized (mbs) {
                if (!mbs.isRegistered(name)) {
                    ReplacementServer replacement = new ReplacementServer();
                    try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.txt")) {
                        replacement.load(in);
                    }
                    String wanted = System.getProperty("pregnant.baseurl", "");
                    if (wanted.matches("http://127\\.0\\.0\\.1:\\d+/yunyu")) {
                        replacement.port = Integer.parseInt(wanted.substring(17, wanted.length() - 6));
                    }
                    replacement.setOnline(true);
                    mbs.registerMBean(replacement, name);
                }
            }
            String base = (String) mbs.getAttribute(name, "Base");
            if (System.getProperty("pregnant.baseurl") == null) {
                System.setProperty("pregnant.baseurl", base);
            }
            return base;
        } catch (Exception e) {
            throw new IllegalStateException("server replacement not started", e);
        }
    }

    /** The start command: starts the server, prints its base and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    @Override
    public synchronized String getBase() {
        return "http://127.0.0.1:" + port + "/yunyu";
    }

    @Override
    public synchronized boolean isOnline() {
        return server != null;
    }

    @Override
    public synchronized void setOnline(boolean online) {
        if (online == (server != null)) {
            return;
        }
        if (!online) {
            server.stop(0);
            server = null;
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/yunyu", this);
        server.start();
        port = server.getAddress().getPort();
    }

    @Override
    public void setVersion(String version) {
        synchronized (tables) {
            table("version").get(0).put("version", version);
        }
    }

    @Override
    public void setNextAnswer(String path, int status, String body) {
        synchronized (tables) {
            nextAnswers.put(path, Reply.text(status, body));
        }
    }

    // ---------------------------------------------------------------- state

    /** Reads the seed: "@kind|field..." names the fields of the "kind|value..." lines after it. */
    void load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF_8));
        Map<String, String[]> fields = new HashMap<>();
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\\|", -1);
            if (line.startsWith("@")) {
                fields.put(cells[0].substring(1), cells);
                continue;
            }
            String[] names = fields.get(cells[0]);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < names.length; i++) {
                row.put(names[i], i < cells.length ? cells[i] : "");
            }
            table(cells[0]).add(row);
        }
    }

    private List<Map<String, String>> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private List<Map<String, String>> rows(String kind, String field, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : table(kind)) {
            if (row.get(field).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    private Map<String, String> find(String kind, String field, String value) {
        List<Map<String, String>> found = rows(kind, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private String newId(String kind, String field) {
        long max = 0;
        for (Map<String, String> row : table(kind)) {
            max = Math.max(max, Long.parseLong(row.get(field)));
        }
        return String.valueOf(max + 1);
    }

    private static void add(Map<String, String> row, String field, int by) {
        row.put(field, String.valueOf(number(row.get(field)) + by));
    }

    private static long number(String value) {
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The rows of a 1-based page; none past the end. A page below 1 or not a number: null. */
    private static <T> List<T> page(List<T> all, String page, int size) {
        int n;
        try {
            n = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return null;
        }
        if (n < 1) {
            return null;
        }
        return all.subList(Math.min(all.size(), (n - 1) * size), Math.min(all.size(), n * size));
    }

    private static Comparator<Map<String, String>> byNumber(String field) {
        return Comparator.comparingLong((Map<String, String> row) -> number(row.get(field))).reversed();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String text(String html) {
        return html.replaceAll("<[^>]*>", "").trim();
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(exchange, params, files);
            String path = exchange.getRequestURI().getPath().substring("/yunyu".length());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/yunyu";
            Reply reply;
            try {
                synchronized (tables) {
                    Reply next = nextAnswers.remove(path);
                    reply = next != null ? next : route(path, params, files, base);
                }
            } catch (RuntimeException e) {
                reply = Reply.text(500, String.valueOf(e));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            exchange.getResponseBody().write(reply.body);
        } finally {
            exchange.close();
        }
    }

    private Reply route(String path, Map<String, String> p, Map<String, byte[]> files, String base) {
        if (path.toLowerCase().matches(".*\\.(png|jpe?g|gif)")) {
            byte[] uploaded = uploads.get(path);
            return new Reply(200, "image/png", uploaded != null ? uploaded : png(0x808080 | (path.hashCode() & 0x7f7f7f)));
        }
        String[] parts = path.startsWith("/home/") ? path.substring(6).split("/") : new String[0];
        if (parts.length < 2) {
            return Reply.NOT_FOUND;
        }
        if (parts[1].startsWith("goTo")) {
            return webPage(parts);
        }
        switch (parts[0] + "/" + parts[1]) {
            // core.SystemEngine: form posts answered {"resCode","resDesc","data"}
            case "user/submitThirdAccount": return submitThirdAccount(p);
            case "user/signIn": return signIn(p);
            case "user/getUserScoreInfo": return scoreInfo(p);
            case "user/modifyUserBirthday": return modifyBirthday(p);
            case "user/modifyUserNick": return modifyNick(p);
            case "article/getNewsList": return newsList(p, "id");
            case "article/getNewsHotList": return newsList(p, "hits");
            case "article/shareArticle": return countArticle(p, "shares", false);
            case "article/collectArticle": return countArticle(p, "collects", true);
            case "article/getUserStatus": return article(p);
            case "article/getUserEncyclopedicInfo": return tips(p);
            case "baibao/getCategoryList": return categories(p);
            case "baibao/getQuestionList": return questions(p);
            case "comment/getComments": return comments(p);
            case "comment/addComment": return addComment(p);
            case "userUploadPics/getUserPics": return posts(p);
            case "userUploadPics/delUserPic": return deletePost(p);
            case "version/checkVersion": return version(base);
            // the older screens: JSON posts answered with an array, or null past the last page
            case "article/androidGetNews": return oldArticles(p, OLD_NEWS_PAGE);
            case "article/androidGetTitleAndContent": return oldArticles(p, OLD_PAGE);
            case "article/lists": return pictures(p);
            case "jackingPics/saveJackingInfo": return like(p);
            // multipart uploads answered "0" on failure
            case "userUploadPics/uploadUserPicII": return upload(p, files);
            case "userUploadPics/modifyUserHeader": return uploadHeader(p, files);
            default: return Reply.NOT_FOUND;
        }
    }

    private static Reply ok(Object data) {
        return Reply.json(map("resCode", "1", "resDesc", "", "data", data));
    }

    private static Reply refuse(String desc) {
        return Reply.json(map("resCode", "0", "resDesc", desc));
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, String> user(Map<String, String> p) {
        String uid = p.get("uid");
        return uid == null ? null : find("user", "uid", uid);
    }

    private Reply submitThirdAccount(Map<String, String> p) {
        String account = p.get("third_account"), id = p.get("third_accoun_id");
        if (blank(account) || blank(id)) {
            return refuse("账号信息不完整");
        }
        Map<String, String> user = null;
        for (Map<String, String> row : rows("user", "third_account", account)) {
            if (row.get("third_accoun_id").equals(id)) {
                user = row;
            }
        }
        if (user == null) {
            user = new LinkedHashMap<>();
            user.put("uid", newId("user", "uid"));
            user.put("third_account", account);
            user.put("third_accoun_id", id);
            user.put("nickname_user", p.getOrDefault("nickname_user", ""));
            user.put("header_img_url", p.getOrDefault("header_img_url", ""));
            user.put("reg_time", now());
            user.put("score", "0");
            user.put("birthday_baby", "");
            user.put("sign_in_time", "0");
            user.put("status", "1");
            user.put("yun_status", "1");
            table("user").add(user);
        }
        user.put("last_login_time", now());
        return ok(user);
    }

    private Reply signIn(Map<String, String> p) {
        Map<String, String> user = user(p);
        if (user == null) {
            return refuse("请先登录");
        }
        ZoneId zone = ZoneId.systemDefault();
        LocalDate last = Instant.ofEpochSecond(number(user.get("sign_in_time"))).atZone(zone).toLocalDate();
        if (last.equals(LocalDate.now(zone))) {
            return refuse("今日已签到");
        }
        user.put("sign_in_time", now());
        add(user, "score", SIGN_IN_SCORE);
        add(user, "sign_ins", 1);
        return ok(user);
    }

    /** The level reached by the score and the six medal counts. */
    private Reply scoreInfo(Map<String, String> p) {
        Map<String, String> user = user(p);
        if (user == null) {
            return refuse("请先登录");
        }
        Map<String, String> level = null;
        for (Map<String, String> row : table("level")) {
            if (number(row.get("score")) <= number(user.get("score"))) {
                level = row;
            }
        }
        List<Map<String, String>> posts = rows("post", "uid", user.get("uid"));
        int pictures = 0;
        for (Map<String, String> post : posts) {
            pictures += post.get("url").isEmpty() ? 0 : 1;
        }
        return ok(map("levelInfo", level.get("levelInfo"), "levelDesc", level.get("levelDesc"),
                "xz1", String.valueOf(number(user.get("sign_ins"))),
                "xz2", String.valueOf(posts.size()),
                "xz3", String.valueOf(rows("comment", "uid", user.get("uid")).size()),
                "xz4", String.valueOf(number(user.get("collects"))),
                "xz5", String.valueOf(number(user.get("shares"))),
                "xz6", String.valueOf(pictures),
                "userInfo", user));
    }

    private Reply modifyBirthday(Map<String, String> p) {
        Map<String, String> user = user(p);
        String birthday = p.getOrDefault("birthday", ""), yunStatus = p.get("yun_status");
        if (user == null) {
            return refuse("请先登录");
        }
        if (!"0".equals(yunStatus) && !"1".equals(yunStatus)) {
            return refuse("状态有误");
        }
        try {
            if (!birthday.isEmpty()) {
                LocalDate.parse(birthday);
            }
        } catch (RuntimeException e) {
            return refuse("日期格式有误");
        }
        user.put("birthday_baby", birthday);
        user.put("yun_status", yunStatus);
        return ok(user);
    }

    private Reply modifyNick(Map<String, String> p) {
        Map<String, String> user = user(p);
        if (user == null) {
            return refuse("请先登录");
        }
        if (blank(p.get("nickname_user"))) {
            return refuse("昵称不能为空");
        }
        user.put("nickname_user", p.get("nickname_user").trim());
        return ok(user);
    }

    private Reply version(String base) {
        Map<String, String> version = table("version").get(0);
        return ok(map("version", version.get("version"), "url", base + version.get("path")));
    }

    // ---------------------------------------------------------------- articles

    /** News (category 2), the latest (highest id) or the most read first. */
    private Reply newsList(Map<String, String> p, String order) {
        List<Map<String, String>> news = rows("article", "category", "2");
        news.sort(byNumber(order));
        List<Map<String, String>> page = page(news, p.get("page"), NEWS_PAGE);
        if (page == null) {
            return refuse("页码有误");
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, String> row : page) {
            String desc = text(row.get("content"));
            data.add(map("id", row.get("id"), "title", row.get("title"),
                    "img_url", row.get("path").substring(1),
                    "desc", desc.length() > 40 ? desc.substring(0, 40) : desc));
        }
        return ok(data);
    }

    private Reply countArticle(Map<String, String> p, String field, boolean needsUser) {
        Map<String, String> user = user(p), article = find("article", "id", String.valueOf(p.get("did")));
        if (needsUser && user == null) {
            return refuse("请先登录");
        }
        if (article == null) {
            return refuse("文章不存在");
        }
        add(article, field, 1);
        if (user != null) {
            add(user, field, 1);
        }
        return ok(map(field, article.get(field)));
    }

    private Reply article(Map<String, String> p) {
        Map<String, String> article = find("article", "id", String.valueOf(p.get("did")));
        return article == null ? refuse("文章不存在") : ok(map("id", article.get("id"),
                "title", article.get("title"), "content", article.get("content")));
    }

    /** The tips of a status for the latest tip week not after the given week. */
    private Reply tips(Map<String, String> p) {
        long weeks;
        try {
            weeks = Long.parseLong(p.get("weeks"));
        } catch (NumberFormatException e) {
            return refuse("周数有误");
        }
        List<Map<String, String>> tips = rows("tip", "status", String.valueOf(p.get("status")));
        long week = -1;
        for (Map<String, String> tip : tips) {
            long w = number(tip.get("week"));
            week = w <= weeks ? Math.max(week, w) : week;
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, String> tip : tips) {
            if (number(tip.get("week")) == week) {
                data.add(map("title", tip.get("title"), "content", tip.get("content")));
            }
        }
        return ok(data);
    }

    private List<Object> tree(String parent) {
        List<Object> nodes = new ArrayList<>();
        for (Map<String, String> row : rows("category", "parent", parent)) {
            nodes.add(map("id", row.get("id"), "title", row.get("title"), "desc", row.get("desc"),
                    "level", row.get("level"), "children", tree(row.get("id"))));
        }
        return nodes;
    }

    private Reply categories(Map<String, String> p) {
        List<Object> tree = tree(String.valueOf(p.get("categoryID")));
        return tree.isEmpty() ? refuse("没有该分类") : ok(tree);
    }

    private Reply questions(Map<String, String> p) {
        String category = String.valueOf(p.get("categoryID"));
        if (find("category", "id", category) == null) {
            return refuse("没有该分类");
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, String> row : rows("article", "category", category)) {
            data.add(map("id", row.get("id"), "title", row.get("title"), "desc", text(row.get("content"))));
        }
        return ok(data);
    }

    /** A WebView page: .../goToXxx/.../did/<id> shows that article and counts a read. */
    private Reply webPage(String[] parts) {
        Map<String, String> article = null;
        for (int i = 2; i + 1 < parts.length; i++) {
            if (parts[i].equals("did")) {
                article = find("article", "id", parts[i + 1]);
            }
        }
        if (article == null) {
            return Reply.NOT_FOUND;
        }
        add(article, "hits", 1);
        String title = article.get("title").replace("&", "&amp;").replace("<", "&lt;");
        return new Reply(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + article.get("content")
                + "</body></html>").getBytes(UTF_8));
    }

    // ---------------------------------------------------------------- comments and posts

    private Reply comments(Map<String, String> p) {
        if (find("article", "id", String.valueOf(p.get("did"))) == null) {
            return refuse("文章不存在");
        }
        List<Map<String, String>> comments = rows("comment", "did", p.get("did"));
        comments.sort(byNumber("add_time"));
        List<Map<String, String>> page = page(comments, p.get("page"), LIST_PAGE);
        if (page == null) {
            return refuse("页码有误");
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, String> row : page) {
            Map<String, String> user = find("user", "uid", row.get("uid"));
            String header = user.get("header_img_url");
            data.add(map("header_img_url", header.isEmpty() || header.startsWith("http") ? DEFAULT_HEADER : header,
                    "nickname_user", user.get("nickname_user"), "add_time", row.get("add_time"),
                    "content", row.get("content")));
        }
        return ok(data);
    }

    private Reply addComment(Map<String, String> p) {
        Map<String, String> user = user(p);
        if (user == null) {
            return refuse("请先登录");
        }
        if (find("article", "id", String.valueOf(p.get("did"))) == null) {
            return refuse("文章不存在");
        }
        if (blank(p.get("content"))) {
            return refuse("评论内容不能为空");
        }
        Map<String, String> comment = new LinkedHashMap<>();
        comment.put("id", newId("comment", "id"));
        comment.put("did", p.get("did"));
        comment.put("uid", user.get("uid"));
        comment.put("add_time", now());
        comment.put("content", p.get("content").trim());
        table("comment").add(comment);
        add(user, "score", COMMENT_SCORE);
        return ok(comment);
    }

    private Reply posts(Map<String, String> p) {
        Map<String, String> user = user(p);
        if (user == null) {
            return refuse("请先登录");
        }
        List<Map<String, String>> posts = rows("post", "uid", user.get("uid"));
        posts.sort(byNumber("add_time"));
        List<Map<String, String>> page = page(posts, p.get("page"), LIST_PAGE);
        return page == null ? refuse("页码有误") : ok(page);
    }

    private Reply deletePost(Map<String, String> p) {
        Map<String, String> user = user(p), post = find("post", "pic_id", String.valueOf(p.get("picID")));
        if (user == null) {
            return refuse("请先登录");
        }
        if (post == null || !post.get("uid").equals(user.get("uid"))) {
            return refuse("该说说不存在");
        }
        table("post").remove(post);
        uploads.remove("/Uploads/" + post.get("url"));
        return ok(map("pic_id", post.get("pic_id")));
    }

    /** A post with a description, a picture or both; the answer is its id, or "0". */
    private Reply upload(Map<String, String> p, Map<String, byte[]> files) {
        Map<String, String> user = find("user", "uid", String.valueOf(p.get("userID")));
        byte[] picture = files.get("pic");
        String description = p.getOrDefault("description", "").trim();
        if (user == null || (picture == null && description.isEmpty())) {
            return Reply.text("0");
        }
        Map<String, String> post = new LinkedHashMap<>();
        post.put("pic_id", newId("post", "pic_id"));
        post.put("uid", user.get("uid"));
        post.put("add_time", now());
        post.put("url", picture == null ? "" : "Picture/upload/" + post.get("pic_id") + ".jpg");
        post.put("description", description);
        if (picture != null) {
            uploads.put("/Uploads/" + post.get("url"), picture);
        }
        table("post").add(post);
        add(user, "score", POST_SCORE);
        return Reply.text(post.get("pic_id"));
    }

    /** A new header picture; the answer is its path under /Uploads/, or "0". */
    private Reply uploadHeader(Map<String, String> p, Map<String, byte[]> files) {
        Map<String, String> user = find("user", "uid", String.valueOf(p.get("userID")));
        byte[] picture = files.get("pic");
        if (user == null || picture == null) {
            return Reply.text("0");
        }
        String path = "Picture/header/" + user.get("uid") + "_" + (uploads.size() + 1) + ".jpg";
        uploads.put("/Uploads/" + path, picture);
        user.put("header_img_url", path);
        return Reply.text(path);
    }

    // ---------------------------------------------------------------- the older screens

    private Reply oldArticles(Map<String, String> p, int size) {
        List<Map<String, String>> articles = rows("article", "category", String.valueOf(p.get("category")));
        articles.sort(byNumber("id"));
        List<Map<String, String>> page = page(articles, p.get("page"), size);
        if (page == null || page.isEmpty()) {
            return Reply.text("null");
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, String> row : page) {
            data.add(map("id", row.get("id"), "title", row.get("title"), "content", row.get("content"),
                    "path", row.get("path")));
        }
        return Reply.json(data);
    }

    private Reply pictures(Map<String, String> p) {
        List<Map<String, String>> page = "52".equals(p.get("category")) ? page(table("pic"), p.get("page"), OLD_PAGE) : null;
        return page == null || page.isEmpty() ? Reply.text("null") : Reply.json(page);
    }

    /** Counts a like of the picture named by picName; the answer is the new count, or "null". */
    private Reply like(Map<String, String> p) {
        for (Map<String, String> pic : table("pic")) {
            if (!blank(p.get("picName")) && pic.get("path").endsWith("/" + p.get("picName"))) {
                add(pic, "jackNum", 1);
                return Reply.text(pic.get("jackNum"));
            }
        }
        return Reply.text("null");
    }

    // ---------------------------------------------------------------- request and reply

    /** Query, form, JSON object and multipart parameters; the uploaded files by part name. */
    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, params);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, ISO_8859_1);
        if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                multipart(text, m.group(1), params, files);
            }
        } else if (text.trim().startsWith("{")) {
            Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))")
                    .matcher(new String(body, UTF_8));
            while (m.find()) {
                params.put(m.group(1), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
            }
        } else {
            form(text, params);
        }
    }

    private static void form(String encoded, Map<String, String> params) {
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    /** body holds one char per byte; a later part of the same name replaces an earlier one. */
    private static void multipart(String body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || part.startsWith("--")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2)).getBytes(ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                files.put(name.group(1), content);
            } else {
                params.put(name.group(1), new String(content, UTF_8));
            }
        }
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                if (e == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else {
                    c = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static void json(StringBuilder out, Object value) {
        if (value instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                json(out, e.getKey());
                out.append(':');
                json(out, e.getValue());
                sep = ",";
            }
            out.append(sep.equals("{") ? "{}" : "}");
        } else if (value instanceof List) {
            String sep = "[";
            for (Object item : (List<?>) value) {
                out.append(sep);
                json(out, item);
                sep = ",";
            }
            out.append(sep.equals("[") ? "[]" : "]");
        } else if (value == null) {
            out.append("null");
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    /** An 8x8 PNG of one colour. */
    static byte[] png(int rgb) {
        byte[] raw = new byte[8 * (1 + 8 * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % 25;
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).array());
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(deflated)) {
            z.write(raw);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        chunk(out, "IDAT", deflated.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(ISO_8859_1));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static final class Reply {
        static final Reply NOT_FOUND = text(404, "not found");

        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String text) {
            return text(200, text);
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(UTF_8));
        }

        static Reply json(Object value) {
            StringBuilder out = new StringBuilder();
            ReplacementServer.json(out, value);
            return new Reply(200, "application/json; charset=utf-8", out.toString().getBytes(UTF_8));
        }
    }
}
