package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Stands in for the backend's publishing: the short-video upload (the video cloud) and new posts (pictures or video). */
final class PublishRoutes {
    static void register(ApiServer s) {
        s.route("/upload/video", r -> {
            String url = s.saveFile(UploadRoutes.file(r), r.fileName());
            JsonObject d = new JsonObject();
            d.addProperty("file_url", url);
            d.addProperty("video_url", url);
            return d;
        });
        s.route("/article/publish", r -> {
            JsonObject user = r.needUser(), post = new JsonObject();
            String text = r.param("content") == null ? "" : r.param("content");
            JsonArray images = new JsonArray();
            if (r.param("image_url") != null) for (String url : r.param("image_url").split(",")) if (!url.isEmpty()) images.add(url);
            post.addProperty("id", s.nextId("posts"));
            post.add("user_id", user.get("id"));
            post.addProperty("type", Integer.parseInt(r.need("type")));
            post.addProperty("title", text);
            post.addProperty("content", text);
            post.add("images", images);
            post.addProperty("video_url", r.param("video_url") == null ? "" : r.param("video_url"));
            post.addProperty("group_id", r.param("group_id"));
            post.addProperty("lat", ArticleRoutes.num(r.param("lat")));
            post.addProperty("lng", ArticleRoutes.num(r.param("lng")));
            post.addProperty("time", System.currentTimeMillis() / 1000);
            post.addProperty("count_view", 0);
            s.table("posts").add(post);
            return ApiServer.msg("发布成功", s.postView(post));
        });
    }
}
