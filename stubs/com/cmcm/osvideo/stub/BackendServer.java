package com.cmcm.osvideo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend, which cannot be had here: the video API
 * (http://video-api.example/api/: feeds, album, detail, album list, hot publishers, discovery,
 * following, follow, publisher info), the comment API (https://comment-api.example), the news
 * report hosts, the push host, the feedback upload host, the infoc host, the share pages and the
 * image host (img.example). Callers reach it as http://127.0.0.1:port/HOST/PATH (the test helper
 * com.cmcm.osvideo.support.Backend routes every *.example URL here). Each answer is computed from
 * backend.json beside this file (videos, ad slots, web pages, albums, publishers, categories,
 * comments) and from what the server was told since: follows, comment likes and sent comments.
 * Every request is kept in requests ("METHOD host/path?query") and every report in reports
 * ("host/path" + a line + what it reported). While down is set, it answers every request with
 * 503, as a server that is down.
 */
public final class BackendServer implements HttpHandler {

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public final AtomicBoolean down = new AtomicBoolean();

    private final Map<String, JSONObject> publishers = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> videos = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> albums = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> ads = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> webPages = new LinkedHashMap<String, JSONObject>();
    private final JSONArray categories;
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    private final Set<String> likedComments = new HashSet<String>();
    private final long startTime = System.currentTimeMillis() / 1000;
    private HttpServer server;

    public BackendServer(File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        index(data.getJSONArray("publishers"), publishers);
        index(data.getJSONArray("videos"), videos);
        index(data.optJSONArray("ads"), ads);
        index(data.optJSONArray("webpages"), webPages);
        int n = 0;
        for (JSONObject v : videos.values()) {
            v.put("pubtime", startTime - 3600 * ++n);
        }
        index(data.getJSONArray("albums"), albums);
        categories = data.getJSONArray("categories");
        JSONArray list = data.getJSONArray("comments");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            addComment(c.getString("video"), c.getString("nickname"), c.getString("text"), "",
                    startTime - (list.length() - i) * 600).put("like_count", c.getInt("likes"));
        }
    }

    /**
     * Listens on 127.0.0.1 at a free port, which it returns.
     */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        path = slash < 0 ? "/" : path.substring(slash);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        requests.add(exchange.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query));
        if (down.get()) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }

        byte[] reply;
        String contentType = "application/json; charset=UTF-8";
        int status = 200;
        try {
            Map<String, String> params = new HashMap<String, String>();
            parseForm(query, params);
            if (type == null || !type.startsWith("multipart/")) {
                parseForm(new String(body, "UTF-8"), params);
            }
            Object answer;
            synchronized (this) {
                answer = answer(host, path, params, body);
            }
            if (answer instanceof byte[]) {
                reply = (byte[]) answer;
                contentType = "image/png";
            } else if (answer != null) {
                reply = answer.toString().getBytes("UTF-8");
            } else {
                status = 404;
                reply = "{\"ret\":404,\"msg\":\"not found\"}".getBytes("UTF-8");
            }
        } catch (Exception e) {
            status = 500;
            reply = ("{\"ret\":500,\"msg\":" + JSONObject.quote(e.toString()) + "}").getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private Object answer(String host, String path, Map<String, String> p, byte[] body)
            throws Exception {
        if (path.endsWith("/news/report")) {
            reports.add(host + path + "\n" + p.get("data"));
            return new JSONObject().put("ret", 0);
        } else if (host.equals("push.example")) {
            reports.add(host + path + "\n" + new JSONObject(p));
            return new JSONObject().put("code", 0).put("message", "ok");
        } else if (host.equals("feedback.example")) {
            reports.add(host + path + "\n" + new String(body, "ISO-8859-1"));
            return new JSONObject().put("code", 0);
        } else if (host.equals("infoc.example")) {
            reports.add(host + path + "\n" + new String(body, "UTF-8"));
            return new JSONObject().put("status", 1);
        } else if (host.equals("img.example")) {
            return png(path);
        } else if (host.equals("share.example")) {
            String id = p.get("videoid");
            JSONObject video = videos.containsKey(id) ? videos.get(id) : webPages.get(id);
            return "<html><body>" + (video == null ? "" : video.getString("title")) + "</body></html>";
        } else if (host.equals("comment-api.example")) {
            return commentApi(path, p);
        } else if (host.equals("video-api.example") && path.startsWith("/api/")) {
            return videoApi(path.substring(5), p);
        }
        return null;
    }

    private Object videoApi(String api, Map<String, String> p) throws JSONException {
        String user = p.get("userid");
        String id = p.get("contentid");
        String publisherId = p.get("publisher_id");
        List<JSONObject> items = new ArrayList<JSONObject>();
        if (api.equals("pbfollow")) {
            if ("true".equals(p.get("cancel"))) {
                followsOf(user).remove(publisherId);
            } else {
                followsOf(user).add(publisherId);
            }
            return new JSONObject().put("ret", 0).put("msg", "");
        } else if (api.equals("publisherinfo")) {
            JSONObject publisher = publishers.get(publisherId);
            JSONArray images = new JSONArray();
            for (JSONObject v : videos.values()) {
                if (v.getString("publisher").equals(publisherId)) {
                    images.put(thumbnail(v));
                }
            }
            return new JSONObject().put("ret", 0).put("msg", "").put("id", publisherId)
                    .put("name", publisher == null ? publisherId : publisher.getString("name"))
                    .put("icon", image("publisher/" + publisherId + ".png"))
                    .put("follwer_count", followers(publisherId))
                    .put("following_count", followsOf(publisherId).size())
                    .put("followed", followsOf(user).contains(publisherId))
                    .put("video_images", images);
        } else if (api.equals("detail")) {
            JSONArray data = new JSONArray();
            if (videos.containsKey(id)) {
                data.put(video(videos.get(id), user, 0));
            }
            return new JSONObject().put("ret", 0).put("msg", "").put("data", data);
        } else if (api.equals("tab_discover")) {
            JSONArray albumCard = new JSONArray();
            for (JSONObject album : albums.values()) {
                albumCard.put(album(album, albumCard.length()));
            }
            JSONArray publisherCard = new JSONArray();
            for (JSONObject publisher : publishers.values()) {
                publisherCard.put(publisher(publisher, user, publisherCard.length()));
            }
            JSONArray categoryCard = new JSONArray();
            for (int i = 0; i < categories.length(); i++) {
                String category = categories.getJSONObject(i).getString("id");
                categoryCard.put(new JSONObject().put("contentid", category)
                        .put("title", categories.getJSONObject(i).getString("title"))
                        .put("images", new JSONArray().put(image("category/" + category + ".jpg"))));
            }
            JSONArray data = new JSONArray()
                    .put(new JSONObject().put("contentid", "hot_album_card").put("items", albumCard))
                    .put(new JSONObject().put("contentid", "hot_pa_card").put("items", publisherCard))
                    .put(new JSONObject().put("contentid", "hot_cg_card").put("items", categoryCard));
            return envelope(data, p).put("count", data.length());
        } else if (api.equals("following")) {
            for (String followed : followsOf(user)) {
                if (publishers.containsKey(followed)) {
                    items.add(publisher(publishers.get(followed), user, items.size()));
                }
            }
        } else if (api.equals("videoalbum_list")) {
            for (JSONObject album : albums.values()) {
                items.add(album(album, items.size()));
            }
        } else if (api.equals("hot_publishers")) {
            for (JSONObject publisher : publishers.values()) {
                JSONArray hot = new JSONArray();
                for (JSONObject v : videos.values()) {
                    if (hot.length() < 3 && v.getString("publisher").equals(publisher.getString("id"))) {
                        hot.put(video(v, user, hot.length()));
                    }
                }
                JSONObject item = publisher(publisher, user, items.size());
                items.add(item.put("contentid", item.remove("id")).put("ctype", "0x20000")
                        .put("display", "0x0180").put("following_count", followers(publisher.getString("id")))
                        .put("items", hot));
            }
        } else if (api.equals("album")) {
            JSONObject album = albums.get(id);
            JSONArray ids = album == null ? new JSONArray() : album.getJSONArray("videos");
            for (int i = 0; i < ids.length(); i++) {
                items.add(video(videos.get(ids.getString(i)), user, i));
            }
            JSONArray data = page(items, p);
            if (album != null && isFirstPage(p)) {
                // the album's cover heads its first page
                JSONArray withCover = new JSONArray().put(album(album, 0).put("ctype", "0x01"));
                for (int i = 0; i < data.length(); i++) {
                    withCover.put(data.get(i));
                }
                data = withCover;
            }
            return envelope(data, p);
        } else if (api.equals("fresh") || api.equals("videolist") || api.equals("detaillist")) {
            // fresh: all videos, or one category's; videolist: one publisher's, or those of the
            // publishers the user follows; detaillist: the publisher's other videos, then the rest
            String category = p.get("scenario_param");
            Set<String> followed = followsOf(user);
            JSONObject current = id == null ? null : videos.get(id);
            String owner = current != null ? current.getString("publisher") : publisherId;
            List<JSONObject> rest = new ArrayList<JSONObject>();
            for (JSONObject v : videos.values()) {
                String by = v.getString("publisher");
                if (api.equals("fresh") && (category == null || category.equals(v.getString("category")))
                        || api.equals("videolist") && (publisherId != null ? by.equals(publisherId) : followed.contains(by))
                        || api.equals("detaillist") && v != current && by.equals(owner)) {
                    items.add(video(v, user, items.size()));
                } else if (api.equals("detaillist") && v != current) {
                    rest.add(v);
                }
            }
            if (api.equals("fresh") && category == null) {
                // the home feed ends with the albums marked "home" (as an album, 0x20, or as an
                // album's cover, 0x01), then the file's ad slots and web pages
                for (JSONObject album : albums.values()) {
                    if (album.has("home")) {
                        items.add(album(album, items.size()).put("ctype", album.getString("home")));
                    }
                }
                for (JSONObject ad : ads.values()) {
                    items.add(video(ad.put("pubtime", startTime), user, items.size()).put("ctype", "0x40"));
                }
                for (JSONObject web : webPages.values()) {
                    items.add(video(web.put("pubtime", startTime), user, items.size()).put("action", "0x01")
                            .put("url", "http://share.example/share/web/?videoid=" + web.getString("id")));
                }
            }
            for (JSONObject v : rest) {
                items.add(video(v, user, items.size()));
            }
        } else {
            return null;
        }
        return envelope(page(items, p), p);
    }

    private Object commentApi(String path, Map<String, String> p) throws JSONException {
        String resId = p.get("resid");
        if (path.equals("/like/report")) {
            for (JSONObject c : comments) {
                if (c.getString("cid").equals(p.get("obj_id"))) {
                    boolean like = "1".equals(p.get("op_type"));
                    if (like != likedComments.contains(c.getString("cid"))) {
                        c.put("like_count", c.getInt("like_count") + (like ? 1 : -1));
                    }
                    if (like) {
                        likedComments.add(c.getString("cid"));
                    } else {
                        likedComments.remove(c.getString("cid"));
                    }
                    return new JSONObject().put("code", 0);
                }
            }
            return new JSONObject().put("code", 1).put("msg", "no such comment");
        } else if (path.equals("/comment/pubx")) {
            if (resId == null || p.get("cn") == null) {
                return new JSONObject().put("code", 1).put("msg", "resid and cn are required");
            }
            JSONObject c = addComment(resId, "You", p.get("cn"), p.get("rid"), System.currentTimeMillis() / 1000);
            return new JSONObject().put("code", 0).put("data", new JSONArray().put(withLike(c)));
        }
        // comment/get: newest first, after last_cid; comment/hot: most liked first
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : comments) {
            if (c.getString("resid").equals(resId)) {
                list.add(0, c);
            }
        }
        if (path.equals("/comment/hot")) {
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optInt("like_count") - a.optInt("like_count");
                }
            });
        } else if (!path.equals("/comment/get")) {
            return null;
        }
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getString("cid").equals(p.get("last_cid"))) {
                from = i + 1;
            }
        }
        JSONArray data = new JSONArray();
        int limit = parseInt(p.get("limit"), 10);
        for (int i = from; i < list.size() && data.length() < limit; i++) {
            data.put(withLike(list.get(i)));
        }
        return new JSONObject().put("code", 0).put("cnt", list.size()).put("data", data);
    }

    private JSONObject addComment(String resId, String nickname, String text, String replyTo, long time)
            throws JSONException {
        JSONObject c = new JSONObject().put("cid", "c" + (comments.size() + 1)).put("resid", resId)
                .put("cn", text).put("st", time).put("mst", time).put("openid", nickname)
                .put("rid", replyTo == null ? "" : replyTo).put("nickname", nickname)
                .put("avatar", image("avatar/" + nickname + ".png")).put("like_count", 0);
        comments.add(c);
        return c;
    }

    private JSONObject withLike(JSONObject c) throws JSONException {
        return new JSONObject(c.toString()).put("have_liked", likedComments.contains(c.getString("cid")) ? 1 : 0);
    }

    private JSONObject video(JSONObject v, String user, int offset) throws JSONException {
        String id = v.getString("id");
        JSONObject publisher = publishers.get(v.getString("publisher"));
        boolean youtube = v.has("youtube");
        String url = youtube ? "https://www.youtube.com/watch?v=" + v.getString("youtube")
                : v.has("page") ? v.getString("page")
                : "https://www.facebook.com/" + publisher.getString("id") + "/videos/" + v.getString("facebook");
        int commentCount = 0;
        for (JSONObject c : comments) {
            if (c.getString("resid").equals(id)) {
                commentCount++;
            }
        }
        return new JSONObject().put("contentid", id).put("ctype", "0x02").put("action", "0x00")
                .put("display", "0x0080").put("title", v.getString("title"))
                .put("author", publisher.getString("name"))
                .put("pubtime", v.getLong("pubtime"))
                .put("clickcount", v.getInt("plays")).put("likecount", v.getInt("likes"))
                .put("commentcount", commentCount).put("sharecount", 0).put("originalurl", url)
                .put("url", "http://share.example/share/video/?videoid=" + id).put("cpack", "")
                .put("cn", "us").put("source", youtube ? "youtube" : "facebook")
                .put("offset", String.valueOf(offset))
                .put("publisher_info", publisher(publisher, user, 0))
                .put("bodyvideos", new JSONArray().put(new JSONObject().put("thumbnail", thumbnail(v))
                        .put("duration", v.getInt("duration")).put("url", url)))
                .put("categories", new JSONArray().put(v.getString("category")))
                .put("keywords", new JSONArray());
    }

    private JSONObject album(JSONObject album, int offset) throws JSONException {
        JSONArray ids = album.getJSONArray("videos");
        JSONArray images = new JSONArray();
        for (int i = 0; i < ids.length() && i < 3; i++) {
            images.put(thumbnail(videos.get(ids.getString(i))));
        }
        return new JSONObject().put("contentid", album.getString("id")).put("ctype", "0x20")
                .put("title", album.getString("title")).put("summary", album.getString("summary"))
                .put("display", "0x100").put("action", "0x00").put("pubtime", startTime)
                .put("offset", String.valueOf(offset)).put("items_cnt", ids.length()).put("images", images);
    }

    private JSONObject publisher(JSONObject publisher, String user, int offset) throws JSONException {
        String id = publisher.getString("id");
        return new JSONObject().put("id", id).put("name", publisher.getString("name"))
                .put("icon", image("publisher/" + id + ".png")).put("desc", publisher.getString("desc"))
                .put("offset", String.valueOf(offset)).put("followed", followsOf(user).contains(id))
                .put("flag", 0);
    }

    private String thumbnail(JSONObject v) throws JSONException {
        return image("video/" + v.getString("id") + "_480_270.jpg");
    }

    private static String image(String path) {
        return "http://img.example/" + path;
    }

    private Set<String> followsOf(String user) {
        Set<String> set = follows.get(user);
        if (set == null) {
            set = new LinkedHashSet<String>();
            follows.put(user, set);
        }
        return set;
    }

    private int followers(String publisherId) throws JSONException {
        JSONObject publisher = publishers.get(publisherId);
        int count = publisher == null ? 0 : publisher.getInt("followers");
        for (Set<String> set : follows.values()) {
            if (set.contains(publisherId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * act 1 (or a refresh without offset) gives the first count items, act 2 the count items
     * after offset, act 3 the count items before it.
     */
    private static JSONArray page(List<JSONObject> items, Map<String, String> p) {
        int count = parseInt(p.get("count"), 10);
        int offset = parseInt(p.get("offset"), -1);
        int from = 0;
        if ("2".equals(p.get("act"))) {
            from = offset + 1;
        } else if (!isFirstPage(p)) {
            from = Math.max(0, offset - count);
            count = Math.min(count, offset - from);
        }
        JSONArray data = new JSONArray();
        for (int i = from; i < items.size() && data.length() < count; i++) {
            data.put(items.get(i));
        }
        return data;
    }

    private static boolean isFirstPage(Map<String, String> p) {
        return !"2".equals(p.get("act")) && ("1".equals(p.get("act")) || parseInt(p.get("offset"), -1) < 0);
    }

    /**
     * A first page tells the app to drop what it cached for this list (reset 1).
     */
    private JSONObject envelope(JSONArray data, Map<String, String> p) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject().put("ret", 0).put("msg", "").put("count", data.length())
                .put("reset", isFirstPage(p) ? 1 : 0).put("stime", now).put("ttl", 3600)
                .put("upack", "stub").put("lastupdatetime", String.valueOf(now)).put("data", data);
    }

    /**
     * A 160x90 PNG of one colour, picked from the path.
     */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 90; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void index(JSONArray list, Map<String, JSONObject> map) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            map.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
