// Stand-in for the app's article service (not served): comments and replies, likes, collects and the news of a special.
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Works on the server's stores: a comment's parent is the news (top level) or the comment it answers; likes and
 * collects are "userId|objectId" pairs, counted per object. Specials (special news id to its news ids) come from
 * article.json beside the seed.
 */
public class ArticleApi {
    final ApiServer s;
    final Map<String, List<String>> specials = new HashMap<>();

    ArticleApi(ApiServer s) {
        this.s = s;
    }

    static void register(ApiServer s) {
        ArticleApi a = new ArticleApi(s);
        for (Map.Entry<String, JsonElement> e : ApiServer.seedFile("article.json").getAsJsonObject("specials").entrySet()) {
            List<String> ids = new ArrayList<>();
            e.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
            a.specials.put(e.getKey(), ids);
        }
        s.routes.put("news/addNewsComment", a::addComment);
        s.routes.put("news/selectNewsComment", r -> s.commentPage(r, a::view));
        s.routes.put("news/addNewsLike", r -> a.like(r, true));
        s.routes.put("news/cancelLike", r -> a.like(r, false));
        s.routes.put("news/addNewsCollect", r -> a.collect(r, true));
        s.routes.put("news/cancelCollect", r -> a.collect(r, false));
        s.routes.put("news/selectSpecialNewsPage", a::selectSpecialNewsPage);
    }

    static String parent(JsonObject c) {
        return c.has("parentId") ? c.get("parentId").getAsString() : c.get("newsId").getAsString();
    }

    /** RequestCommentBean: a top-level comment names the news as its parent, a reply the comment. */
    Object addComment(ApiServer.Req r) {
        String content = r.str("content").trim(), user = r.user(), parent = r.str("parentId");
        if (user.isEmpty()) return ApiServer.fail("请先登录");
        if (content.isEmpty()) return ApiServer.fail("评论内容不能为空");
        JsonObject c = new JsonObject();
        c.addProperty("id", "c" + (s.comments.size() + 1));
        c.addProperty("newsId", r.str("newsId"));
        c.addProperty("parentId", parent.isEmpty() ? r.str("newsId") : parent);
        c.addProperty("userId", user);
        c.addProperty("replyUserId", r.str("replyUserId"));
        c.addProperty("content", content);
        c.addProperty("createTime", LocalDateTime.now().format(ApiServer.TIME));
        s.comments.add(c);
        return ApiServer.ok(view(c, user), -1);
    }

    JsonObject view(JsonObject c, String user) {
        JsonObject o = c.deepCopy();
        o.add("nickName", s.userApi.person(c.get("userId").getAsString()).get("nickname"));
        return s.counted(o, user);
    }

    /** RequestLike: type 1 the news (its likeAmount counts), 2 a comment. */
    Object like(ApiServer.Req r, boolean add) {
        String user = r.user(), id = r.str("relatedId");
        if (user.isEmpty()) return ApiServer.fail("请先登录");
        boolean changed = add ? s.likes.add(user + "|" + id) : s.likes.remove(user + "|" + id);
        if (!changed) return ApiServer.fail(add ? "已点赞" : "未点赞");
        JsonObject n = ApiServer.find(s.news, id);
        if (n != null) n.addProperty("likeAmount", n.get("likeAmount").getAsInt() + (add ? 1 : -1));
        return ApiServer.ok(s.likes.stream().filter(k -> k.endsWith("|" + id)).count(), -1);
    }

    /** RequestCollect. */
    Object collect(ApiServer.Req r, boolean add) {
        String user = r.user(), id = r.str("newsId");
        if (user.isEmpty()) return ApiServer.fail("请先登录");
        if (ApiServer.find(s.news, id) == null) return ApiServer.fail("新闻不存在");
        boolean changed = add ? s.collects.add(user + "|" + id) : s.collects.remove(user + "|" + id);
        return changed ? ApiServer.ok(add, -1) : ApiServer.fail(add ? "已收藏" : "未收藏");
    }

    /** RequestSpecialPageList: the news of a special, in the special's order. */
    Object selectSpecialNewsPage(ApiServer.Req r) {
        List<JsonObject> all = specials.getOrDefault(r.str("specialId"), List.of()).stream().map(id -> ApiServer.find(s.news, id))
                .map(n -> s.newsFor(n, r.user())).collect(Collectors.toList());
        return ApiServer.page(r, all);
    }
}
