package apiserver;

import com.google.gson.JsonObject;

import static apiserver.ApiServer.str;

/** Stands in for the backend's login, profile, app config, article detail and report APIs. */
final class CoreRoutes {
    static void register(ApiServer s) {
        s.route("/user/login", r -> {
            String phone = r.param("phone"), password = r.param("password");
            JsonObject u = s.table("users").stream().filter(x -> phone != null && phone.equals(str(x, "phone"))).findFirst().orElse(null);
            if (u == null || password == null || !password.equals(str(u, "password"))) throw new ApiServer.Fail("手机号或密码错误");
            JsonObject d = profile(u);
            d.addProperty("token", s.newToken(str(u, "id")));
            d.addProperty("user_id", str(u, "id"));
            return d;
        });
        s.route("/user/info", r -> profile(r.needUser()));
        s.route("/app/config", r -> s.table("config").get(0));
        s.route("/article/detail", r -> {
            JsonObject post = s.findById("posts", r.need("id"));
            if (post == null) throw new ApiServer.Fail("文章不存在");
            post.addProperty("count_view", (post.has("count_view") ? post.get("count_view").getAsInt() : 0) + 1);
            return s.postView(post);
        });
        s.route("/article/report", r -> {
            JsonObject row = new JsonObject(), u = r.user();
            row.addProperty("id", s.nextId("reports"));
            row.addProperty("thread_id", r.need("thread_id"));
            row.addProperty("reason", r.need("reason"));
            row.addProperty("user_id", u == null ? null : str(u, "id"));
            s.table("reports").add(row);
            return row;
        });
    }

    /** The user's public profile (no password). */
    static JsonObject profile(JsonObject u) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"id", "username", "avatar", "describe", "sex", "phone", "age"}) if (u.has(k)) p.add(k, u.get(k));
        return p;
    }
}
