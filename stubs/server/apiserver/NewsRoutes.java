package apiserver;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** Stands in for the backend's home feed: all posts newest first in pages, and the posts newer than a given one (oldest first). */
final class NewsRoutes {
    static void register(ApiServer s) {
        s.route("/news/list", r -> views(s, ApiServer.page(newest(s, Long.MIN_VALUE), r.page())));
        s.route("/news/refresh", r -> {
            JsonObject since = s.findById("posts", r.param("id"));
            // an unknown or missing id (empty feed) answers the first page
            List<JsonObject> posts = since == null ? ApiServer.page(newest(s, Long.MIN_VALUE), 1) : newest(s, since.get("time").getAsLong());
            // oldest first: the feed puts each one on top in turn, so the newest ends up first
            Collections.reverse(posts);
            return views(s, posts);
        });
    }

    /** Posts with a time after the given one, newest first. */
    static List<JsonObject> newest(ApiServer s, long after) {
        return s.table("posts").stream().filter(p -> p.get("time").getAsLong() > after)
                .sorted(Comparator.comparingLong((JsonObject p) -> p.get("time").getAsLong()).reversed())
                .collect(Collectors.toList());
    }

    static List<JsonObject> views(ApiServer s, List<JsonObject> posts) {
        return posts.stream().map(s::postView).collect(Collectors.toList());
    }
}
