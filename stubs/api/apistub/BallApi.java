// Stand-in for the app's backend (not served): the ball games (约球) of the act/* endpoints, seeded from stubs/api/ball.json.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Games per city with their organiser (uid) and members, the game messages of each user (one to the organiser
 * per join) and the games' message boards, kept in ApiServer's comments (parentId: the game, or the comment
 * replied to). A game's status follows from its data: cancelled, ended, full, registration closed, else open.
 */
class BallApi {
    static final String[] STATES = {"", "报名中", "已报满", "报名截止", "已取消", "已结束"};
    final ApiServer s;
    final List<JsonObject> games = new ArrayList<>(), messages = new ArrayList<>();
    int seq;

    BallApi(ApiServer s, JsonObject seed) {
        this.s = s;
        // The seed's people are users without phone or password.
        for (Map.Entry<String, JsonElement> p : seed.getAsJsonObject("people").entrySet())
            s.userApi.byId(p.getKey()).add("nickname", p.getValue().getAsJsonObject().get("nickname"));
        for (JsonElement e : seed.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            LocalDateTime start = LocalDate.now().plusDays(g.get("day").getAsInt()).atTime(LocalTime.parse(g.get("at").getAsString()));
            g.addProperty("actStartTime", start.format(ApiServer.TIME));
            g.addProperty("actEndTime", start.plusHours(g.get("hours").getAsInt()).format(ApiServer.TIME));
            g.addProperty("regEndTime", start.minusHours(2).format(ApiServer.TIME));
            games.add(g);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) messages.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("createTime", LocalDateTime.now().plusMinutes(c.get("time").getAsInt()).format(ApiServer.TIME));
            s.comments.add(c);
        }
        seq = games.size() + messages.size() + s.comments.size();
    }

    static void register(ApiServer s) {
        BallApi b = new BallApi(s, ApiServer.seedFile("ball.json"));
        s.routes.put("act/queryByPages", b::queryByPages);
        s.routes.put("act/queryByActProject", b::queryByActProject);
        s.routes.put("act/updateByUserJoin", b::join);
        s.routes.put("act/updateByUserQuit", b::quit);
        s.routes.put("act/selectComment", r -> s.commentPage(r, (c, user) -> s.commentView(c, user, s.userApi.person(c.get("userId").getAsString()))));
        s.routes.put("act/addComment", r -> s.addComment(r, id -> ApiServer.find(b.games, id) != null, () -> "mc" + ++b.seq));
        s.routes.put("act/addActProjectByApp", b::addActProject);
        s.routes.put("act/queryMsgByPages", b::queryMsgByPages);
        s.routes.put("act/deleteMgs", b::deleteMsg);
        s.routes.put("myCenter/selectJoinActProjectList", b::joinedGames);
    }

    // ---- handlers ----

    /** RequestAreaPageList: the games of a city ("" or 全国: all), newest first. */
    Object queryByPages(ApiServer.Req r) {
        String city = city(r.str("cityName"));
        return ApiServer.page(r, games.stream().filter(g -> city.isEmpty() || city.equals("全国") || city.equals(g.get("city").getAsString()))
                .map(this::item).collect(Collectors.toList()));
    }

    /** RequestAddProject: one game with its members. */
    Object queryByActProject(ApiServer.Req r) {
        JsonObject g = ApiServer.find(games, r.str("projectId"));
        if (g == null) return ApiServer.fail("活动不存在");
        JsonObject d = item(g);
        for (String k : new String[]{"actEndTime", "regEndTime", "remarks", "price", "uid"}) d.add(k, g.get(k));
        JsonArray joined = new JsonArray();
        for (JsonElement m : g.getAsJsonArray("members")) joined.add(s.userApi.person(m.getAsString()));
        d.add("userJoinsList", joined);
        return ApiServer.ok(d, -1);
    }

    /** RequestAddProject: the user joins an open game; its organiser gets a message. */
    Object join(ApiServer.Req r) {
        JsonObject g = ApiServer.find(games, r.str("projectId"));
        String user = r.user();
        if (user.isEmpty()) return ApiServer.fail("请先登录");
        if (g == null) return ApiServer.fail("活动不存在");
        if (g.getAsJsonArray("members").contains(new JsonPrimitive(user))) return ApiServer.fail("您已加入该活动");
        if (user.equals(g.get("uid").getAsString())) return ApiServer.fail("您是活动发起人");
        int status = status(g);
        if (status != 1) return ApiServer.fail(STATES[status]);
        g.getAsJsonArray("members").add(user);
        JsonObject m = new JsonObject();
        m.addProperty("id", "m" + ++seq);
        m.addProperty("userId", g.get("uid").getAsString());
        m.addProperty("projectId", g.get("id").getAsString());
        messages.add(0, m);
        return ApiServer.ok(null, -1);
    }

    /** RequestAddProject: the user leaves a game. */
    Object quit(ApiServer.Req r) {
        JsonObject g = ApiServer.find(games, r.str("projectId"));
        if (r.user().isEmpty()) return ApiServer.fail("请先登录");
        if (g == null) return ApiServer.fail("活动不存在");
        if (!g.getAsJsonArray("members").remove(new JsonPrimitive(r.user()))) return ApiServer.fail("您未加入该活动");
        return ApiServer.ok(null, -1);
    }

    /** RequestGameBallMeetingListBean: a new game of the user in the place's city. */
    Object addActProject(ApiServer.Req r) {
        String user = r.str("userId", "uid"), name = r.str("name").trim(), place = r.str("locAddress");
        String[] times = {r.str("beginDate"), r.str("endDate"), r.str("deadLine")};
        if (user.isEmpty()) return ApiServer.fail("请先登录");
        if (name.isEmpty() || place.isEmpty() || Arrays.stream(times).anyMatch(String::isEmpty)) return ApiServer.fail("请填充活动所有选项");
        if (r.num(0, "count") < 2) return ApiServer.fail("活动人数至少2人");
        try {
            for (String t : times) LocalDateTime.parse(t, ApiServer.TIME);
        } catch (DateTimeParseException e) {
            return ApiServer.fail("时间格式不正确");
        }
        JsonObject g = new JsonObject();
        g.addProperty("id", "g" + ++seq);
        g.addProperty("city", city(r.str("deptId")));
        g.addProperty("name", name);
        g.addProperty("actStartTime", times[0]);
        g.addProperty("actEndTime", times[1]);
        g.addProperty("regEndTime", times[2]);
        g.addProperty("addrs", place);
        g.addProperty("remarks", r.str("description"));
        g.addProperty("price", new BigDecimal(r.str("cost").isEmpty() ? "0" : r.str("cost")).stripTrailingZeros().toPlainString());
        g.addProperty("actNumbers", r.num(2, "count"));
        g.addProperty("uid", user);
        g.add("members", new JsonArray());
        games.add(0, g);
        return ApiServer.ok(null, -1);
    }

    /** RequestPageList: the user's game messages, newest first; a row is its game, with the message's id. */
    Object queryMsgByPages(ApiServer.Req r) {
        return ApiServer.page(r, messages.stream().filter(m -> r.user().equals(m.get("userId").getAsString())).map(m -> {
            JsonObject o = item(ApiServer.find(games, m.get("projectId").getAsString()));
            o.add("id", m.get("id"));
            o.add("projectId", m.get("projectId"));
            return o;
        }).collect(Collectors.toList()));
    }

    /** Body: a message id as raw text. */
    Object deleteMsg(ApiServer.Req r) {
        String id = r.raw.trim().replace("\"", "");
        return messages.removeIf(m -> id.equals(m.get("id").getAsString())) ? ApiServer.ok(null, -1) : ApiServer.fail("消息不存在");
    }

    /** RequestPageList: the games the user has joined. */
    Object joinedGames(ApiServer.Req r) {
        return ApiServer.page(r, games.stream().filter(g -> g.getAsJsonArray("members").contains(new JsonPrimitive(r.user())))
                .map(this::item).collect(Collectors.toList()));
    }

    // ---- helpers ----

    static String city(String name) {
        return name.trim().replaceAll("市$", "");
    }

    int status(JsonObject g) {
        LocalDateTime now = LocalDateTime.now();
        if (g.has("cancelled")) return 4;
        if (LocalDateTime.parse(g.get("actEndTime").getAsString(), ApiServer.TIME).isBefore(now)) return 5;
        if (g.getAsJsonArray("members").size() >= g.get("actNumbers").getAsInt()) return 2;
        return LocalDateTime.parse(g.get("regEndTime").getAsString(), ApiServer.TIME).isBefore(now) ? 3 : 1;
    }

    /** A game as a list row (MeetBallBean). */
    JsonObject item(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "actStartTime", "addrs", "actNumbers"}) o.add(k, g.get(k));
        o.addProperty("joinsNumbers", g.getAsJsonArray("members").size());
        int status = status(g);
        o.add("status", ApiServer.typeBean(status, STATES[status]));
        o.add("userProject", s.userApi.person(g.get("uid").getAsString()));
        return o;
    }
}
