/*
 * Another user's profile, read-only, plus a helper that builds the text for sharing it.
 */
package bean;

/**
 * 其他用户的主页资料；关注状态（"1" 已关注）和关注数、粉丝数都是字符串。
 */
public class OtherPersonBeen {
    private String id;
    private String username;
    private String avatar;
    private String describe;
    private String sex;
    private String follow_state;
    private String follow_num;
    private String fans_num;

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

    public String getSex() {
        return sex;
    }

    public String getFollow_state() {
        return follow_state;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public String getFans_num() {
        return fans_num;
    }

    /**
     * 分享主页时的文字
     */
    public String getShareUserInfo() {
        // A null describe becomes empty, so the text is the name followed by the colon alone; a
        // null username would be printed as null by string concatenation.
        return username + "：" + (describe == null ? "" : describe);
    }
}
