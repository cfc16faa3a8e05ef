package apiserver;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static apiserver.ApiServer.str;

/** Stands in for the backend's follow reminders and collections of the logged-in user: paged lists, cleared by ids. */
final class NoticeRoutes {
    static void register(ApiServer s) {
        s.route("/notice/follow", r -> {
            String me = str(r.needUser(), "id");
            List<JsonObject> rows = s.table("reminders").stream().filter(x -> me.equals(str(x, "target_id")))
                    .sorted(Comparator.comparingLong((JsonObject x) -> x.get("time").getAsLong()).reversed()).collect(Collectors.toList());
            return ApiServer.page(rows, r.page()).stream().map(x -> {
                JsonObject v = x.deepCopy(), u = s.findById("users", str(x, "user_id"));
                v.addProperty("username", u == null ? "" : str(u, "username"));
                v.addProperty("avatar", u == null ? "" : str(u, "avatar"));
                return v;
            }).collect(Collectors.toList());
        });
        s.route("/notice/clear", r -> clear(s, r, "reminders", "target_id"));
        s.route("/collection/list", r -> {
            String me = str(r.needUser(), "id");
            List<JsonObject> rows = s.table("collections").stream()
                    .filter(x -> me.equals(str(x, "user_id")) && s.findById("posts", str(x, "object_id")) != null)
                    .sorted(Comparator.comparingInt((JsonObject x) -> x.get("id").getAsInt()).reversed()).collect(Collectors.toList());
            return ApiServer.page(rows, r.page()).stream().map(x -> {
                JsonObject v = x.deepCopy(), post = s.postView(s.findById("posts", str(x, "object_id")));
                String author = str(post, "user_id");
                v.addProperty("object_id", str(x, "object_id"));
                for (String k : new String[]{"title", "user_name", "logo_url"}) v.addProperty(k, str(post, k));
                v.addProperty("count_follow", String.valueOf(s.table("follows").stream().filter(f -> author.equals(str(f, "follow_id"))).count()));
                return v;
            }).collect(Collectors.toList());
        });
        s.route("/collection/clear", r -> clear(s, r, "collections", "user_id"));
    }

    /** Removes the rows of the given comma-joined ids that belong to the logged-in user; answers how many went. */
    static int clear(ApiServer s, ApiServer.Req r, String table, String owner) {
        String me = str(r.needUser(), "id");
        List<String> ids = Arrays.asList(r.need("ids").split(","));
        int before = s.table(table).size();
        s.table(table).removeIf(x -> me.equals(str(x, owner)) && ids.contains(str(x, "id")));
        return before - s.table(table).size();
    }
}
