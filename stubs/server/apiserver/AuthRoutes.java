package apiserver;

import com.google.gson.JsonObject;

import static apiserver.ApiServer.str;

/** Stands in for the backend's real-name verification request (one pending request per user). */
final class AuthRoutes {
    static void register(ApiServer s) {
        s.route("/user/authentication", r -> {
            String uid = str(r.needUser(), "id");
            JsonObject row = new JsonObject();
            row.addProperty("id", s.nextId("verifications"));
            row.addProperty("user_id", uid);
            for (String k : new String[]{"name", "id_card", "phone", "front_aid", "back_aid"}) row.addProperty(k, r.need(k));
            row.addProperty("status", "pending");
            s.table("verifications").removeIf(x -> uid.equals(str(x, "user_id")));
            s.table("verifications").add(row);
            return row;
        });
    }
}
