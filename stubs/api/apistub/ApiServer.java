// Stand-in for the app's backend (not served): answers /sport-api/* from an in-memory store seeded from stubs/api/seed.json.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app's API, kept in memory. The app POSTs its Request* beans as JSON (or a raw string) to
 * https://any-host/sport-api/PATH; each PATH has one handler in {@link #routes}, which computes the answer from
 * the store: {ok, msg, data, count}. Unknown paths get 404. Settings (system properties): flnews.api.port (HTTPS,
 * 443), flnews.api.httpPort (plain HTTP, 80; 0 = none), flnews.api.keystore (PKCS12 key, password flnews;
 * target/stubs/api.p12), flnews.api.seed (stubs/api/seed.json).
 */
public class ApiServer {
    static final Gson GSON = new Gson();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Request bean field names (the model's Request* beans). */
    static final String[] PAGE = {"pageNo"}, SIZE = {"pageSize"}, USER = {"userId", "loginUserId"}, COLUMN = {"columnId", "mcode"};
    static final String[] LIVE_STATES = {"未开始", "直播中", "已结束", "回放"};

    /** Handlers by path below /sport-api/ (doubled slashes and spaces removed). */
    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    final List<JsonObject> columns = new ArrayList<>(), news = new ArrayList<>(), lives = new ArrayList<>(),
            comments = new ArrayList<>();
    /** "userId|objectId" pairs. */
    final Set<String> likes = new HashSet<>(), collects = new HashSet<>(), reserves = new HashSet<>();
    /** The users (UserApi registers itself here). */
    UserApi userApi;

    /** One request: the raw body, the body as a JSON object when it is one, and the query parameters. */
    static class Req {
        String raw;
        JsonObject json = new JsonObject();
        Map<String, String> query = new HashMap<>();

        String str(String... keys) {
            for (String k : keys) {
                JsonElement e = json.get(k);
                if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return "";
        }

        int num(int dflt, String... keys) {
            String s = str(keys);
            try { return s.isEmpty() ? dflt : Integer.parseInt(s); } catch (NumberFormatException e) { return dflt; }
        }

        String user() { return str(USER); }
    }

    public ApiServer(Reader seed) {
        JsonObject s = JsonParser.parseReader(seed).getAsJsonObject();
        LocalDateTime start = LocalDateTime.parse(s.get("start").getAsString(), TIME);
        for (JsonElement e : s.getAsJsonArray("columns")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("title", c.get("name").getAsString());
            if (!c.has("parentId")) c.addProperty("parentId", "0");
            if (!c.has("isAlone")) c.addProperty("isAlone", 0);
            columns.add(c);
        }
        Map<String, Integer> perColumn = new HashMap<>();
        for (JsonElement e : s.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            String id = n.get("id").getAsString();
            int type = n.has("type") ? n.get("type").getAsInt() : 0, i = perColumn.merge(n.get("columnId").getAsString(), 1, Integer::sum);
            n.addProperty("newsId", id);
            if (!n.has("summary")) n.addProperty("summary", n.get("title").getAsString());
            n.addProperty("publishTime", start.minusMinutes(50L * i).format(TIME));
            n.add("type", typeBean(type, new String[]{"新闻", "视频", "专题", "广告"}[type]));
            n.addProperty("appStyle", 0);
            n.addProperty("specialModel", type == 2 ? 1 : 0);
            if (!n.has("likeAmount")) n.addProperty("likeAmount", 0);
            n.add("coverImg", media("https://media.sportsapp.example/img/" + id + ".jpg", null));
            n.add("backImg", n.get("coverImg"));
            if (type == 1 && !n.has("vdoUrl")) n.add("vdoUrl", media("https://media.sportsapp.example/video/" + id + ".mp4", "02:15"));
            if (!n.has("contentHtml")) n.addProperty("contentHtml", "<h2>" + n.get("title").getAsString() + "</h2><p>"
                    + n.get("summary").getAsString() + "</p>");
            news.add(n);
        }
        for (JsonElement e : s.getAsJsonArray("lives")) {
            JsonObject l = e.getAsJsonObject();
            String id = l.get("id").getAsString();
            int status = l.remove("status").getAsInt();
            l.addProperty("liveId", id);
            l.addProperty("roomId", "room-" + id);
            l.addProperty("coverImg", "https://media.sportsapp.example/live/" + id + ".jpg");
            l.add("liveStatus", typeBean(status, LIVE_STATES[status]));
            if (!l.has("vip")) l.addProperty("vip", 0);
            if (!l.has("desc")) l.addProperty("desc", l.get("title").getAsString());
            l.add("pullUrl", media("https://media.sportsapp.example/live/" + id + ".m3u8", null));
            if (status >= 2) l.add("playbackUrl", media("https://media.sportsapp.example/live/" + id + ".mp4", "01:48:00"));
            lives.add(l);
        }
        for (JsonElement e : s.getAsJsonArray("comments")) comments.add(e.getAsJsonObject());

        routes.put("column/getColumn", this::getColumn);
        routes.put("news/selectNewsPage", this::selectNewsPage);
        routes.put("news/selectBanner", this::selectBanner);
        routes.put("news/selectNewsDetail", this::selectNewsDetail);
        routes.put("live/selectLivePage", this::selectLivePage);
        routes.put("news.html", this::newsPage);
        UserApi.register(this);
        BallApi.register(this);
        ArticleApi.register(this);
        LiveApi.register(this);
        CourseApi.register(this);
        MineApi.register(this);
    }

    // ---- handlers ----

    /** Body: the parent column id as raw text ("0" = the top row). */
    Object getColumn(Req r) {
        String parent = r.raw.trim().replace("\"", "");
        return ok(columns.stream().filter(c -> c.get("parentId").getAsString().equals(parent)).collect(Collectors.toList()), -1);
    }

    /** RequestPageList (a column's news) or RequestSearchPageList (title search over all news), newest first. */
    Object selectNewsPage(Req r) {
        String title = r.str("title"), column = r.str(COLUMN);
        return page(r, news.stream().filter(n -> title.isEmpty() ? column.isEmpty() || column.equals(n.get("columnId").getAsString())
                : n.get("title").getAsString().contains(title)).map(n -> newsFor(n, r.user())).collect(Collectors.toList()));
    }

    /** The banner news of a column. */
    Object selectBanner(Req r) {
        String column = r.str(COLUMN);
        return page(r, news.stream().filter(n -> n.has("banner") && column.equals(n.get("columnId").getAsString()))
                .map(n -> newsFor(n, r.user())).collect(Collectors.toList()));
    }

    /** RequestNewsDetail: one news with its content and the user's like/collect. */
    Object selectNewsDetail(Req r) {
        JsonObject n = find(news, r.str("newsId"));
        if (n == null) return fail("新闻不存在");
        JsonObject d = newsFor(n, r.user());
        d.addProperty("collect", collects.contains(r.user() + "|" + n.get("id").getAsString()));
        return ok(d, -1);
    }

    /** Any of the live list requests: filtered by column, state ("直播中", "未开始", "回放"), title or anchor. */
    Object selectLivePage(Req r) {
        String column = r.str(COLUMN), title = r.str("title"), anchor = r.str("anchor"), state = r.str("status");
        Predicate<JsonObject> p = l -> (column.isEmpty() || column.equals(l.get("columnId").getAsString()))
                && (title.isEmpty() || l.get("title").getAsString().contains(title))
                && (anchor.isEmpty() || anchor.equals(l.get("anchor").getAsString()))
                && (state.isEmpty() || state.equals(l.getAsJsonObject("liveStatus").get("name").getAsString()));
        return page(r, lives.stream().filter(p).map(l -> liveFor(l, r.user())).collect(Collectors.toList()));
    }

    /** A live as the lists show it to [user]: with the user's reservation. */
    JsonObject liveFor(JsonObject l, String user) {
        JsonObject o = l.deepCopy();
        o.addProperty("isReserve", reserves.contains(user + "|" + l.get("id").getAsString()));
        return o;
    }

    /** The news page that the share links and the web view open (HTML, GET ?id=). */
    Object newsPage(Req r) {
        JsonObject n = find(news, r.query.getOrDefault("id", ""));
        if (n == null) return null;
        return "<html><head><meta charset=\"utf-8\"><title>" + n.get("title").getAsString() + "</title></head><body>"
                + n.get("contentHtml").getAsString() + "</body></html>";
    }

    // ---- helpers ----

    JsonObject newsFor(JsonObject n, String user) {
        JsonObject o = n.deepCopy();
        String id = n.get("id").getAsString();
        o.addProperty("like", likes.contains(user + "|" + id));
        o.addProperty("commentAmount", comments.stream().filter(c -> id.equals(ArticleApi.parent(c))).count());
        return o;
    }

    // ---- comments (one store for news, games and courses; a reply's parent is a comment) ----

    /** RequestCommentPageBean: the comments under newsId (an object or a comment), newest first, each as [view] shows it to the user. */
    Object commentPage(Req r, BiFunction<JsonObject, String, JsonObject> view) {
        String parent = r.str("newsId"), user = r.user();
        List<JsonObject> all = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) if (parent.equals(ArticleApi.parent(comments.get(i)))) all.add(comments.get(i));
        all.sort(Comparator.comparing((JsonObject c) -> c.get("createTime").getAsString()).reversed());
        int size = Math.max(1, r.num(10, "perSize")), from = Math.min(all.size(), (Math.max(1, r.num(1, "nowPage")) - 1) * size);
        return ok(all.subList(from, Math.min(all.size(), from + size)).stream().map(c -> view.apply(c, user))
                .collect(Collectors.toList()), all.size());
    }

    /** RequestCommentBean: the user's comment on parentId, an object that [isObject] knows or a comment, under the id [newId] gives. */
    Object addComment(Req r, Predicate<String> isObject, Supplier<String> newId) {
        String parent = r.str("parentId"), content = r.str("content").trim();
        if (r.user().isEmpty()) return fail("请先登录");
        if (content.isEmpty()) return fail("评论内容不能为空");
        if (!isObject.test(parent) && find(comments, parent) == null) return fail("评论对象不存在");
        JsonObject c = new JsonObject();
        c.addProperty("id", newId.get());
        c.addProperty("newsId", r.str("newsId"));
        c.addProperty("parentId", parent);
        c.addProperty("userId", r.user());
        c.addProperty("content", content);
        c.addProperty("createTime", LocalDateTime.now().format(TIME));
        comments.add(c);
        return ok(null, -1);
    }

    /** A comment as NewsCommentDataBean, written by [who], with the user's like, the like count and the reply count. */
    JsonObject commentView(JsonObject c, String user, JsonObject who) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.get("id").getAsString());
        o.add("content", c.get("content"));
        o.add("createTime", c.get("createTime"));
        o.add("nickName", who.get("nickname"));
        o.add("headImage", who.get("headImage"));
        return counted(o, user);
    }

    /** Adds to a comment's view [o] the user's like, the like count and the reply count. */
    JsonObject counted(JsonObject o, String user) {
        String id = o.get("id").getAsString();
        o.addProperty("like", likes.contains(user + "|" + id));
        o.addProperty("likeCount", likes.stream().filter(k -> k.endsWith("|" + id)).count());
        o.addProperty("contentCount", comments.stream().filter(x -> id.equals(ArticleApi.parent(x))).count());
        return o;
    }

    /** A seed file beside the seed (flnews.api.seed), e.g. ball.json. */
    static JsonObject seedFile(String name) {
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("flnews.api.seed", "stubs/api/seed.json")).resolveSibling(name))) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject find(List<JsonObject> list, String id) {
        return list.stream().filter(o -> id.equals(o.get("id").getAsString())).findFirst().orElse(null);
    }

    static JsonObject typeBean(int value, String name) {
        JsonObject t = new JsonObject();
        t.addProperty("value", value);
        t.addProperty("name", name);
        return t;
    }

    /** The media holder the beans share: {content: [{url, duration}]}. */
    static JsonObject media(String url, String duration) {
        JsonObject item = new JsonObject(), holder = new JsonObject();
        item.addProperty("url", url);
        if (duration != null) item.addProperty("duration", duration);
        JsonArray content = new JsonArray();
        content.add(item);
        holder.add("content", content);
        return holder;
    }

    /** One page of a list; pages count from 1. */
    static JsonObject page(Req r, List<JsonObject> all) {
        int size = Math.max(1, r.num(10, SIZE)), from = Math.min(all.size(), (Math.max(1, r.num(1, PAGE)) - 1) * size);
        return ok(all.subList(from, Math.min(all.size(), from + size)), all.size());
    }

    static JsonObject ok(Object data, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        o.addProperty("msg", "成功");
        o.add("data", GSON.toJsonTree(data));
        if (count >= 0) o.addProperty("count", count);
        return o;
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", false);
        o.addProperty("msg", msg);
        return o;
    }

    // ---- HTTP ----

    void serve(HttpExchange x) throws java.io.IOException {
        Req r = new Req();
        r.raw = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement body = JsonParser.parseString(r.raw);
            if (body.isJsonObject()) r.json = body.getAsJsonObject();
        } catch (JsonParseException ignored) {
            // a raw string body, such as a column id
        }
        String q = x.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            String[] p = kv.split("=", 2);
            r.query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        String path = x.getRequestURI().getPath().replaceAll("/+", "/").trim();
        Function<Req, Object> h = path.startsWith("/sport-api/") ? routes.get(path.substring(11).trim()) : null;
        Object answer;
        synchronized (this) {
            answer = h == null ? null : h.apply(r);
        }
        boolean html = answer instanceof String;
        byte[] out = (html ? (String) answer : GSON.toJson(answer == null ? fail("not found: " + path) : answer))
                .getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        x.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    /** Starts the stand-in as the system properties say (see the class comment). */
    public static ApiServer start() throws Exception {
        ApiServer api;
        try (Reader seed = Files.newBufferedReader(Paths.get(System.getProperty("flnews.api.seed", "stubs/api/seed.json")))) {
            api = new ApiServer(seed);
        }
        char[] pw = "flnews".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("flnews.api.keystore", "target/stubs/api.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine(); // set up now, before Robolectric makes Conscrypt the first provider
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("flnews.api.port", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", api::serve);
        https.start();
        int httpPort = Integer.getInteger("flnews.api.httpPort", 80);
        if (httpPort > 0) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            http.createContext("/", api::serve);
            http.start();
        }
        return api;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("API stand-in on https://127.0.0.1:" + Integer.getInteger("flnews.api.port", 443) + "/sport-api/");
    }
}
