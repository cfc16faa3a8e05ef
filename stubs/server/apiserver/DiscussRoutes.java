package apiserver;

import com.google.gson.JsonObject;

import java.util.*;
import java.util.stream.Collectors;

import static apiserver.ApiServer.str;

/** Stands in for the backend's comments on me: comments on the logged-in user's posts, clearing them, replies. */
final class DiscussRoutes {
    static void register(ApiServer s) {
        s.route("/discuss/list", r -> {
            String me = str(r.needUser(), "id");
            List<JsonObject> rows = s.table("comments").stream().filter(c -> onPostOf(s, c, me))
                    .sorted(Comparator.comparingLong((JsonObject c) -> c.get("time").getAsLong())
                            .thenComparingInt(c -> c.get("id").getAsInt()).reversed())
                    .collect(Collectors.toList());
            return ApiServer.page(rows, r.page()).stream().map(c -> view(s, c)).collect(Collectors.toList());
        });
        s.route("/discuss/delete", r -> {
            String me = str(r.needUser(), "id");
            Set<String> ids = new HashSet<>(Arrays.asList(r.need("ids").split(",")));
            s.table("comments").removeIf(c -> ids.contains(str(c, "id")) && onPostOf(s, c, me));
            return null;
        });
        s.route("/discuss/publish", r -> {
            JsonObject me = r.needUser(), target = s.findById("comments", r.need("reply_id"));
            String content = r.need("content");
            if (target == null) throw new ApiServer.Fail("评论不存在");
            JsonObject c = new JsonObject();
            c.addProperty("id", s.nextId("comments"));
            c.add("user_id", me.get("id"));
            c.add("object_id", target.get("object_id"));
            c.addProperty("content", content);
            c.add("reply_id", target.get("id"));
            c.addProperty("time", System.currentTimeMillis() / 1000);
            s.table("comments").add(c);
            return List.of(view(s, c));
        });
    }

    static boolean onPostOf(ApiServer s, JsonObject comment, String userId) {
        JsonObject post = s.findById("posts", str(comment, "object_id"));
        return post != null && userId.equals(str(post, "user_id"));
    }

    /** A comment as the app reads it: the post's type and title, the author's name, avatar and follower count. */
    static JsonObject view(ApiServer s, JsonObject c) {
        JsonObject v = c.deepCopy(), post = s.findById("posts", str(c, "object_id")), author = s.findById("users", str(c, "user_id"));
        String authorId = str(c, "user_id");
        v.addProperty("object_id", str(c, "object_id"));
        v.add("object_type", post.get("type"));
        v.add("title", post.get("title"));
        v.addProperty("user_name", author == null ? "" : str(author, "username"));
        v.addProperty("logo_url", author == null ? "" : str(author, "avatar"));
        v.addProperty("count_follow", String.valueOf(s.table("follows").stream().filter(f -> authorId.equals(str(f, "follow_id"))).count()));
        return v;
    }
}
