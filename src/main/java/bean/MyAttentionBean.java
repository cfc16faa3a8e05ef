/*
 * Data for one follow notification; no field has a setter.
 */
package bean;

/**
 * 关注提醒：id 为提醒的 id，user_id 为关注我的人。
 */
public class MyAttentionBean {
    private String id;
    private String user_id;
    private String username;
    private String avatar;
    /**
     * Seconds, not milliseconds; MyAttentionAdapter multiplies it by 1000 before formatting.
     */
    private long time;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getTime() {
        return time;
    }
}
