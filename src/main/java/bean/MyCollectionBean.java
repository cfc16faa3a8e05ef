/*
 * Data for one favourited item; no field has a setter.
 */
package bean;

/**
 * 我的收藏：object_type 0 文章，1 图片帖；标题、作者和头像取自收藏的帖子。
 */
public class MyCollectionBean {
    /**
     * The record id is an int, while object_id, which points to the favourited post, is a string.
     */
    private int id;
    private int object_type;
    private String object_id;
    private String title;
    private String user_name;
    private String logo_url;
    private String count_follow;

    public int getId() {
        return id;
    }

    public int getObject_type() {
        return object_type;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getTitle() {
        return title;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getCount_follow() {
        return count_follow;
    }
}
