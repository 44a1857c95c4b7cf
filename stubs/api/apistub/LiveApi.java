// Stand-in for the app's backend (not served): live reservations, kept per user in ApiServer's reserves ("userId|liveId").
package apistub;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.stream.Collectors;

/**
 * live/addLiveReserve and live/delLiveReserve (RequestAddReserve: liveId, requestId = the user), the user's
 * reserved lives (myCenter/selectLiveReserveList) and one live with the user's reservation (live/selectLiveDetail,
 * also a RequestAddReserve). The lives themselves, by column, status or anchor, are ApiServer's live/selectLivePage.
 * A replay (status 3) has two playback files; the app plays the second.
 */
class LiveApi {
    static void register(ApiServer s) {
        for (JsonObject l : s.lives) {
            if (l.getAsJsonObject("liveStatus").get("value").getAsInt() == 3) l.getAsJsonObject("playbackUrl").getAsJsonArray("content")
                    .add(ApiServer.media("https://media.sportsapp.example/live/" + l.get("id").getAsString() + "-hd.mp4", "01:48:00")
                            .getAsJsonArray("content").get(0));
        }
        s.routes.put("live/addLiveReserve", r -> reserve(s, r, true));
        s.routes.put("live/delLiveReserve", r -> reserve(s, r, false));
        s.routes.put("myCenter/selectLiveReserveList", r -> reserved(s, r));
        s.routes.put("live/selectLiveDetail", r -> detail(s, r));
    }

    /** A signed-in user reserves a live that has not started, or cancels a reservation. */
    static Object reserve(ApiServer s, ApiServer.Req r, boolean add) {
        String user = r.str("requestId"), id = r.str("liveId");
        if (user.isEmpty()) return ApiServer.fail("请先登录");
        JsonObject l = ApiServer.find(s.lives, id);
        if (l == null) return ApiServer.fail("直播不存在");
        if (add && l.getAsJsonObject("liveStatus").get("value").getAsInt() != 0) return ApiServer.fail("直播已开始，无需预约");
        if (add ? !s.reserves.add(user + "|" + id) : !s.reserves.remove(user + "|" + id)) return ApiServer.fail(add ? "已预约" : "未预约");
        return ApiServer.ok(null, -1);
    }

    /** RequestAddReserve (liveId, requestId = the user): one live, as the lists give it to the user. */
    static Object detail(ApiServer s, ApiServer.Req r) {
        JsonObject l = ApiServer.find(s.lives, r.str("liveId"));
        return l == null ? ApiServer.fail("直播不存在") : ApiServer.ok(s.liveFor(l, r.str("requestId")), -1);
    }

    /** RequestPageList (loginUserId): the lives the user reserved, soonest first. */
    static Object reserved(ApiServer s, ApiServer.Req r) {
        String user = r.user();
        return ApiServer.page(r, s.lives.stream().filter(l -> s.reserves.contains(user + "|" + l.get("id").getAsString()))
                .sorted(Comparator.comparing(l -> l.get("startTime").getAsString())).map(l -> s.liveFor(l, user)).collect(Collectors.toList()));
    }
}
