// Stand-in for the app's backend (not served): the courses (cl/*) and ping-pong courses (pp/*), seeded from stubs/api/course.json.
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Courses of two kinds (cl: by course type, pp: by the 有约 column) with their lecturer and chapters. A chapter is
 * viewable (viewState 1) when it is free, when it is VIP-free (pricType 1) for a VIP, or when the user owns it; else
 * it is a preview (viewState 0). Only a paid order gives ownership, and there is no payment service: cl/orderCurriculum
 * records an order and answers its order string, which the Alipay stand-in leaves unpaid. Likes and collects are
 * ApiServer's "user|id" sets (myCenter/* lists a user's collected courses); comments are ApiServer's comments
 * (parentId: the course, or the comment replied to).
 */
class CourseApi {
    static final String[] PRICE_TYPES = {"", "会员免费", "免费", "付费"}, VIEW_STATES = {"试看", "观看"};
    final ApiServer s;
    final JsonObject lecturers;
    final List<JsonObject> types = new ArrayList<>(), courses = new ArrayList<>(), chapters = new ArrayList<>(), orders = new ArrayList<>();
    int seq;

    CourseApi(ApiServer s, JsonObject seed) {
        this.s = s;
        lecturers = seed.getAsJsonObject("lecturers");
        for (JsonElement e : seed.getAsJsonArray("types")) types.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("courses")) courses.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("chapters")) chapters.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("createTime", LocalDateTime.now().plusMinutes(c.remove("time").getAsInt()).format(ApiServer.TIME));
            s.comments.add(c);
        }
    }

    static void register(ApiServer s) {
        CourseApi c = new CourseApi(s, ApiServer.seedFile("course.json"));
        s.routes.put("cl/queryTypePages", r -> ApiServer.ok(c.types, -1));
        for (String kind : new String[]{"cl", "pp"}) {
            s.routes.put(kind + (kind.equals("cl") ? "/queryCLPages" : "/queryPingpangPages"), r -> c.queryPages(kind, r));
            s.routes.put(kind + (kind.equals("cl") ? "/getCLDetails" : "/getPingPongDetails"), r -> c.details(kind, r));
            s.routes.put(kind + "/queryChapterPages", r -> c.chapterPages(kind, r));
            s.routes.put(kind + "/palyVdo", c::playVdo);
            s.routes.put(kind + "/selectComment", r -> s.commentPage(r, (o, user) -> s.commentView(o, user, s.userApi.person(o.get("userId").getAsString()))));
            s.routes.put(kind + "/addComment", r -> s.addComment(r, id -> c.course(kind, id) != null, () -> kind + "c" + ++c.seq));
            s.routes.put(kind + "/addLike", r -> c.toggle(s.likes, r.str("relatedId"), r, true));
            s.routes.put(kind + "/cancelLike", r -> c.toggle(s.likes, r.str("relatedId"), r, false));
            s.routes.put(kind + "/addCollect", r -> c.toggle(s.collects, r.str("courseId"), r, true));
            s.routes.put(kind + "/cancelCollect", r -> c.toggle(s.collects, r.str("courseId"), r, false));
            s.routes.put("myCenter/" + (kind.equals("cl") ? "selectCurriculumCollect" : "selectPingPongCollect"), r -> c.collected(kind, r));
        }
        s.routes.put("pp/queryBannerPages", c::bannerPages);
        s.routes.put("cl/orderCurriculum", c::orderCurriculum);
    }

    // ---- handlers ----

    /** RequestCoursePageList (the courses of a type or column) or RequestSearchPageList (title search). */
    Object queryPages(String kind, ApiServer.Req r) {
        String column = r.str(ApiServer.COLUMN), title = r.str("title");
        return ApiServer.page(r, courses.stream().filter(c -> kind.equals(c.get("kind").getAsString())
                && (title.isEmpty() ? column.isEmpty() || column.equals(c.get("columnId").getAsString()) : c.get("title").getAsString().contains(title)))
                .map(this::item).collect(Collectors.toList()));
    }

    /** RequestPageList: the banner courses of a column. */
    Object bannerPages(ApiServer.Req r) {
        String column = r.str(ApiServer.COLUMN);
        return ApiServer.page(r, courses.stream().filter(c -> c.has("banner") && column.equals(c.get("columnId").getAsString()))
                .map(c -> {
                    JsonObject b = new JsonObject();
                    b.add("id", c.get("id"));
                    b.add("title", c.get("title"));
                    b.add("bannerImg", ApiServer.media("https://media.sportsapp.example/course/" + c.get("id").getAsString() + ".jpg", null));
                    return b;
                }).collect(Collectors.toList()));
    }

    /** RequestCourseDetail: a course with its introduction and the user's like and collect. */
    Object details(String kind, ApiServer.Req r) {
        JsonObject c = course(kind, r.str("id"));
        if (c == null) return ApiServer.fail("课程不存在");
        String id = c.get("id").getAsString();
        JsonObject d = item(c);
        d.add("contentHtml", c.get("contentHtml"));
        d.addProperty("like", s.likes.contains(r.user() + "|" + id));
        d.addProperty("likeAmount", s.likes.stream().filter(k -> k.endsWith("|" + id)).count());
        d.addProperty("collect", s.collects.contains(r.user() + "|" + id));
        return ApiServer.ok(d, -1);
    }

    /** RequestCourseDetail: the chapters of a course, with the user's view state. */
    Object chapterPages(String kind, ApiServer.Req r) {
        JsonObject c = course(kind, r.str("id"));
        if (c == null) return ApiServer.fail("课程不存在");
        return ApiServer.ok(chapters.stream().filter(ch -> ch.get("courseId").equals(c.get("id"))).map(ch -> {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "title", "price", "priceVip", "freeTimes"}) o.add(k, ch.get(k));
            o.add("pricType", priceType(ch));
            int v = viewable(ch, r.user()) ? 1 : 0;
            o.add("viewState", ApiServer.typeBean(v, VIEW_STATES[v]));
            return o;
        }).collect(Collectors.toList()), -1);
    }

    /** RequestCourseDetail (a chapter id): its video; a preview is cut by the player at the chapter's freeTimes. */
    Object playVdo(ApiServer.Req r) {
        JsonObject ch = ApiServer.find(chapters, r.str("id"));
        if (ch == null) return ApiServer.fail("章节不存在");
        JsonObject m = ApiServer.media("https://media.sportsapp.example/course/" + ch.get("id").getAsString() + ".mp4", null);
        m.getAsJsonArray("content").get(0).getAsJsonObject().add("size", ch.get("size"));
        return ApiServer.ok(m, -1);
    }

    /** RequestLike or RequestCourseCollect: adds or removes the user's "user|id" in the set. */
    Object toggle(Set<String> set, String id, ApiServer.Req r, boolean add) {
        if (r.user().isEmpty()) return ApiServer.fail("请先登录");
        if (ApiServer.find(courses, id) == null && ApiServer.find(s.comments, id) == null) return ApiServer.fail("对象不存在");
        if (add ? !set.add(r.user() + "|" + id) : !set.remove(r.user() + "|" + id)) return ApiServer.fail(add ? "已操作" : "未操作");
        return ApiServer.ok(null, -1);
    }

    /** RequestCoursePageList (userId): one page of the user's collected courses of the kind, for My collections. */
    Object collected(String kind, ApiServer.Req r) {
        return ApiServer.page(r, courses.stream().filter(c -> kind.equals(c.get("kind").getAsString())
                && s.collects.contains(r.user() + "|" + c.get("id").getAsString())).map(this::item).collect(Collectors.toList()));
    }

    /** RequestCourseOrder: an unpaid order of the chosen chapters (or all) not yet viewable; data is its order string. */
    Object orderCurriculum(ApiServer.Req r) {
        String user = r.user(), course = r.str("curriculumId");
        if (user.isEmpty()) return ApiServer.fail("请先登录");
        if (course("cl", course) == null && course("pp", course) == null) return ApiServer.fail("课程不存在");
        Set<String> chosen = new HashSet<>();
        if (r.json.has("chapterIds")) for (JsonElement e : r.json.getAsJsonArray("chapterIds")) chosen.add(e.getAsString());
        boolean all = r.json.has("buyAll") && r.json.get("buyAll").getAsBoolean();
        List<JsonObject> items = chapters.stream().filter(ch -> course.equals(ch.get("courseId").getAsString())
                && (all || chosen.contains(ch.get("id").getAsString())) && !viewable(ch, user)).collect(Collectors.toList());
        if (items.isEmpty()) return ApiServer.fail("没有可购买的章节");
        boolean vip = isVip(user);
        double amount = items.stream().mapToDouble(ch -> ch.get(vip ? "priceVip" : "price").getAsDouble()).sum();
        JsonObject o = new JsonObject();
        o.addProperty("id", "o" + ++seq);
        o.addProperty("userId", user);
        o.addProperty("chapterIds", items.stream().map(ch -> ch.get("id").getAsString()).collect(Collectors.joining(",")));
        o.addProperty("amount", amount);
        o.addProperty("paid", false);
        orders.add(o);
        return ApiServer.ok("out_trade_no=" + o.get("id").getAsString() + "&total_amount=" + amount + "&subject=" + course, -1);
    }

    // ---- helpers ----

    JsonObject course(String kind, String id) {
        JsonObject c = ApiServer.find(courses, id);
        return c != null && kind.equals(c.get("kind").getAsString()) ? c : null;
    }

    /** A course as CourseBean. */
    JsonObject item(JsonObject c) {
        JsonObject o = new JsonObject(), lecturer = lecturers.getAsJsonObject(c.get("lecturer").getAsString()).deepCopy();
        String id = c.get("id").getAsString();
        for (String k : new String[]{"id", "title", "price", "priceVip", "viewTimes"}) o.add(k, c.get(k));
        o.add("pricType", priceType(c));
        o.add("bannerImg", ApiServer.media("https://media.sportsapp.example/course/" + id + ".jpg", null));
        lecturer.add("headImg", ApiServer.media("https://media.sportsapp.example/avatar/" + c.get("lecturer").getAsString() + ".jpg", null));
        o.add("clLecturerDto", lecturer);
        return o;
    }

    static JsonObject priceType(JsonObject o) {
        int t = o.get("pricType").getAsInt();
        return ApiServer.typeBean(t, PRICE_TYPES[t]);
    }

    boolean isVip(String user) {
        JsonObject u = s.userApi.byId(user);
        return u != null && u.has("isVip") && u.get("isVip").getAsInt() == 1;
    }

    boolean viewable(JsonObject chapter, String user) {
        int t = chapter.get("pricType").getAsInt();
        return t == 2 || t == 1 && isVip(user) || orders.stream().anyMatch(o -> o.get("paid").getAsBoolean()
                && user.equals(o.get("userId").getAsString()) && Arrays.asList(o.get("chapterIds").getAsString().split(",")).contains(chapter.get("id").getAsString()));
    }


}
