/*
 * Data for one received comment, with no setters. It is Serializable, so it can be put into a
 * Bundle or an Intent extra, for example the bean that DiscussAdapter's reply callback hands out.
 */
package bean;

import java.io.Serializable;

/**
 * 评论我的：一条评论（object_id、object_type、title 为被评论的帖子）
 */
public class MyDiscussBean implements Serializable {
    private int id;
    private int object_type;
    private String object_id;
    private String title;
    private String user_name;
    private String logo_url;
    private String count_follow;
    private String content;
    /**
     * Seconds since the epoch; DiscussAdapter multiplies it by 1000 to build a Date.
     */
    private long time;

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

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
