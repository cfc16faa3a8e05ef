/*
 * Holds the user's id, name, avatar, description and token, all readable only through getters.
 */
package bean;

/**
 * 用户资料；登录接口的应答还带 token。
 */
public class PersonBeen {
    private String id;
    private String username;
    private String avatar;
    private String describe;
    private String token;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDescribe() {
        return describe;
    }

    public String getToken() {
        return token;
    }
}
