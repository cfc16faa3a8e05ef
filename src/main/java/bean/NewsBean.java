/*
 * Data for one home-feed post; only the view count has a setter.
 */
package bean;

import java.util.List;

/**
 * 首页推荐的帖子。
 */
public class NewsBean {
    private String id;
    private int type;
    private String title;
    private String avatar_url;
    private String count_view;
    /**
     * Image entries; NewsAdapter treats a null list and an empty list alike and shows only the
     * first entry.
     */
    private List<ImgUrlBean> img_url;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getCount_view() {
        return count_view;
    }

    public void setCount_view(String count_view) {
        this.count_view = count_view;
    }

    public List<ImgUrlBean> getImg_url() {
        return img_url;
    }

    /**
     * Wraps one image URL in an object.
     */
    public static class ImgUrlBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
