package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Stands in for the backend's uploads: pictures (answering the stored address) and attachments (answering the aid). */
final class UploadRoutes {
    static void register(ApiServer s) {
        s.route("/upload/image", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("image_path", s.saveFile(file(r), r.fileName()));
            return d;
        });
        s.route("/upload/attachment", r -> {
            s.saveFile(file(r), r.fileName());
            JsonObject aid = new JsonObject();
            aid.addProperty("aid", String.valueOf(s.nextId("files") - 1));
            JsonArray d = new JsonArray();
            d.add(aid);
            return d;
        });
    }

    /** The uploaded file of a logged-in user. */
    static byte[] file(ApiServer.Req r) {
        r.needUser();
        if (r.file() == null) throw new ApiServer.Fail("缺少文件");
        return r.file();
    }
}
