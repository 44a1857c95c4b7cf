// Stand-in for the app's backend (not served): the Mine tab's myCenter/* endpoints (the user, their collections) and the VIP plans of stubs/api/mine.json.
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The user comes from UserApi's users; a user's collections are the news (type 1: videos) whose
 * "userId|newsId" pair is in ApiServer's collects, in the news order. VIP plans are read from mine.json.
 */
class MineApi {
    final ApiServer s;
    final List<JsonObject> vips = new ArrayList<>();

    MineApi(ApiServer s) {
        this.s = s;
    }

    static void register(ApiServer s) {
        MineApi m = new MineApi(s);
        for (JsonElement e : ApiServer.seedFile("mine.json").getAsJsonArray("vips")) m.vips.add(e.getAsJsonObject());
        s.routes.put("myCenter/getUserInfo", m::getUserInfo);
        s.routes.put("myCenter/selectNewsCollectList", r -> m.collected(r, n -> m.type(n) != 1));
        s.routes.put("myCenter/selectVideoNewsCollectList", r -> m.collected(r, n -> m.type(n) == 1));
        s.routes.put("user/queryVipList", r -> ApiServer.ok(m.vips, m.vips.size()));
    }

    /** RequestUserInfoBean. */
    Object getUserInfo(ApiServer.Req r) {
        JsonObject u = s.userApi.byId(r.user());
        return u == null ? ApiServer.fail("请先登录") : ApiServer.ok(UserApi.view(u), -1);
    }

    /** RequestPageList: one page of the user's collected news that pass the filter. */
    Object collected(ApiServer.Req r, Predicate<JsonObject> p) {
        String user = r.user();
        return ApiServer.page(r, s.news.stream().filter(n -> p.test(n) && s.collects.contains(user + "|" + n.get("id").getAsString()))
                .map(n -> s.newsFor(n, user)).collect(Collectors.toList()));
    }

    int type(JsonObject n) {
        return n.getAsJsonObject("type").get("value").getAsInt();
    }
}
