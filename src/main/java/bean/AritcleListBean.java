/*
 * Carries one post's author, text, images and social counters. It is Serializable, so it can be
 * put into a Bundle or an Intent extra. Only the follow, praise, share and comment fields have
 * setters, so only those values can be changed in place after loading.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子（文章、图片、视频）。
 */
public class AritcleListBean implements Serializable {
    private String id;
    private String user_id;
    private String username;
    private String avatar;
    private String title;
    private String content;
    private String sketch;
    private int type;
    private List<String> images;
    /**
     * The follow and praise flags and all the counters are strings, not booleans or ints, so
     * callers compare or parse them as text.
     */
    private String is_follow;
    private String share_num;
    private String praise_num;
    private String is_praise;
    private String comment_num;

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

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSketch() {
        return sketch;
    }

    public int getType() {
        return type;
    }

    public List<String> getImages() {
        return images;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getShare_num() {
        return share_num;
    }

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }

    public String getIs_praise() {
        return is_praise;
    }

    public void setIs_praise(String is_praise) {
        this.is_praise = is_praise;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }
}
