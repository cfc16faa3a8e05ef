package apiserver;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static apiserver.ApiServer.str;

/** Stands in for the backend's post list: one user's posts, or all posts filtered as the discover tab asks. */
final class ArticleRoutes {
    static void register(ApiServer s) {
        s.route("/article/list", r -> {
            String userId = r.param("user_id");
            List<JsonObject> posts = s.table("posts").stream()
                    .filter(p -> userId != null ? userId.equals(str(p, "user_id")) : matches(s, p, r))
                    .sorted(Comparator.comparingLong((JsonObject p) -> p.get("time").getAsLong()).reversed())
                    .collect(Collectors.toList());
            return ApiServer.page(posts, r.page()).stream().map(s::postView).collect(Collectors.toList());
        });
    }

    /** distance in metres from lat/lng (0 = any), time in hours back (0 = any), author's age range and sex (2 = any). */
    static boolean matches(ApiServer s, JsonObject post, ApiServer.Req r) {
        JsonObject author = s.findById("users", str(post, "user_id"));
        double distance = num(r.param("distance")), hours = num(r.param("time"));
        if (distance > 0 && metres(num(r.param("lat")), num(r.param("lng")), post.get("lat").getAsDouble(), post.get("lng").getAsDouble()) > distance) return false;
        if (hours > 0 && post.get("time").getAsLong() < System.currentTimeMillis() / 1000 - hours * 3600) return false;
        int age = author.get("age").getAsInt();
        if (r.param("age_min") != null && age < num(r.param("age_min"))) return false;
        if (r.param("age_max") != null && age > num(r.param("age_max"))) return false;
        String sex = r.param("sex");
        return sex == null || sex.equals("2") || sex.equals(str(author, "sex"));
    }

    static double num(String value) {
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
