package apiserver;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static apiserver.ApiServer.str;

/** Stands in for the backend's follow APIs (my follows, cancel, toggle), a user's home page and the chat between two users. */
final class FollowRoutes {
    static void register(ApiServer s) {
        s.route("/follow/list", r -> {
            String userId = r.need("user_id");
            List<JsonObject> rows = s.table("follows").stream().filter(f -> userId.equals(str(f, "user_id")))
                    .sorted(Comparator.comparingInt((JsonObject f) -> f.get("id").getAsInt()).reversed()).collect(Collectors.toList());
            return ApiServer.page(rows, r.page()).stream().map(f -> s.findById("users", str(f, "follow_id")))
                    .filter(u -> u != null).map(CoreRoutes::profile).collect(Collectors.toList());
        });
        s.route("/follow/cancel", r -> {
            String me = str(r.needUser(), "id"), target = r.need("follow_id");
            s.table("follows").removeIf(f -> me.equals(str(f, "user_id")) && target.equals(str(f, "follow_id")));
            return ApiServer.msg("已取消关注", null);
        });
        s.route("/user/home", r -> {
            JsonObject u = s.findById("users", r.need("user_id")), me = r.user();
            if (u == null) throw new ApiServer.Fail("用户不存在");
            String id = str(u, "id");
            JsonObject p = CoreRoutes.profile(u);
            p.addProperty("follow_state", me != null && find(s, str(me, "id"), id) != null ? "1" : "0");
            p.addProperty("follow_num", String.valueOf(s.table("follows").stream().filter(f -> id.equals(str(f, "user_id"))).count()));
            p.addProperty("fans_num", String.valueOf(s.table("follows").stream().filter(f -> id.equals(str(f, "follow_id"))).count()));
            return p;
        });
        s.route("/follow/toggle", r -> {
            String me = str(r.needUser(), "id"), target = r.need("follow_id");
            if (s.findById("users", target) == null) throw new ApiServer.Fail("用户不存在");
            JsonObject f = find(s, me, target);
            if (f != null) {
                s.table("follows").remove(f);
                return ApiServer.msg("已取消关注", "0");
            }
            s.table("follows").add(row(s, "follows", "user_id", me, "follow_id", target));
            JsonObject reminder = row(s, "reminders", "user_id", me, "target_id", target);
            reminder.addProperty("time", System.currentTimeMillis() / 1000);
            s.table("reminders").add(reminder);
            return ApiServer.msg("关注成功", "1");
        });
        s.route("/chat/list", r -> {
            String me = str(r.needUser(), "id"), other = r.need("user_id");
            return s.table("messages").stream().filter(m -> me.equals(str(m, "user_id")) && other.equals(str(m, "target_id"))
                    || other.equals(str(m, "user_id")) && me.equals(str(m, "target_id"))).collect(Collectors.toList());
        });
        s.route("/chat/send", r -> {
            String me = str(r.needUser(), "id"), other = r.need("user_id");
            if (s.findById("users", other) == null) throw new ApiServer.Fail("用户不存在");
            JsonObject m = row(s, "messages", "user_id", me, "target_id", other);
            m.addProperty("content", r.need("content"));
            m.addProperty("time", System.currentTimeMillis() / 1000);
            s.table("messages").add(m);
            return m;
        });
    }

    static JsonObject find(ApiServer s, String userId, String followId) {
        return s.table("follows").stream().filter(f -> userId.equals(str(f, "user_id")) && followId.equals(str(f, "follow_id"))).findFirst().orElse(null);
    }

    /** A new row with the next id and two numeric user fields. */
    static JsonObject row(ApiServer s, String table, String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.nextId(table));
        o.addProperty(k1, Integer.parseInt(v1));
        o.addProperty(k2, Integer.parseInt(v2));
        return o;
    }
}
