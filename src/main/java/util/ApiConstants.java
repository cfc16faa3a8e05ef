/*
 * Server base address and the relative endpoint paths appended to it. getBaseUrl reads the
 * api.host system property on every call and falls back to a local default, and ApiUrls holds the
 * path constants shared across the app.
 */
package util;

/**
 * 接口地址。服务器地址默认本机 8080 端口，可用系统属性 api.host 改写。
 */
public class ApiConstants {

    /**
     * The property is read on each call, so changing it at runtime affects later requests. The
     * default ends with a slash, which is why the paths below have none.
     */
    public static String getBaseUrl() {
        return System.getProperty("api.host", "http://127.0.0.1:8080/");
    }

    /**
     * Relative paths, each meant to be joined to getBaseUrl.
     */
    public static class ApiUrls {
        public static final String LOGIN = "user/login";
        public static final String PERSON_INFO = "user/info";
        public static final String APP_CONFIG = "app/config";
        public static final String ARTICLE_DETAIL = "article/detail";
        public static final String REPORT = "article/report";
        public static final String MY_ATTENTION_LIST = "follow/list";
        public static final String CANCEL_ATTENTION = "follow/cancel";
        public static final String OTHER_HOME = "user/home";
        /**
         * Takes lat, lng, distance, time, age_min, age_max and sex query parameters, as the filter
         * test shows.
         */
        public static final String ARTICLE_LIST = "article/list";
        public static final String FOLLOW = "follow/toggle";
        public static final String UPLOAD_IMAGE = "upload/image";
        public static final String PUBLISH_POST = "article/publish";
        public static final String NOTICE_LIST = "notice/follow";
        public static final String CLEAR_NOTICE = "notice/clear";
        public static final String COLLECTION_LIST = "collection/list";
        public static final String CLEAR_COLLECTION = "collection/clear";
        public static final String DISCUSS_LIST = "discuss/list";
        public static final String DELETE_DISCUSS = "discuss/delete";
        public static final String PUBLISH_DISCUSS = "discuss/publish";
        public static final String UPLOAD_ATTACHMENT = "upload/attachment";
        public static final String AUTHENTICATION = "user/authentication";
        public static final String NEWS_LIST = "news/list";
        public static final String NEWS_REFRESH = "news/refresh";
        /**
         * Used by VideoEditorLauncher for recorded videos.
         */
        public static final String UPLOAD_VIDEO = "upload/video";
        public static final String CHAT_LIST = "chat/list";
        public static final String CHAT_SEND = "chat/send";
    }
}
