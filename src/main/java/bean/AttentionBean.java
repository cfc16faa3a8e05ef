/*
 * Row data for the followed-users list: an id, a name and an avatar URL, with no setters.
 */
package bean;

/**
 * 我关注的用户：id 是被关注人的 id。
 */
public class AttentionBean {
    private String id;
    private String username;
    private String avatar;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
