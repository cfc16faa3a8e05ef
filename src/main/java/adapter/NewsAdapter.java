/*
 * Shows home-feed posts in a load-more list. When refreshFlag is set, it inserts one refresh row
 * between the posts and the load-more footer. Counting, view types and binding move every position
 * after the posts back by one before delegating to LoadMoreAdapter, so the base class still sees
 * its own layout. A click on the refresh row calls EventListener.refreshToTop. Each post row shows
 * the title, view count, avatar and, if there is one, the first image.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bean.NewsBean;

import com.bds.hys.app.R;

import imagelib.ImageLoader;

import java.util.List;

/**
 * 首页推荐列表：每行标题、头像、第一张图和浏览数；刷新过后，列表末尾多一行“点击刷新”。
 */
public class NewsAdapter extends LoadMoreAdapter<NewsBean> {

    /**
     * Distinct from the default post type 0 and from the footer type -1.
     */
    private static final int TYPE_REFRESH = 1;

    public interface EventListener {
        void refreshToTop();
    }

    private EventListener eventListener;
    private boolean refreshFlag;

    public NewsAdapter(Context context, List<NewsBean> list) {
        super(context, list);
        // Load-more is on from the start, so a non-empty list always ends with a footer.
        setLoadMoreEnabled(true);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The flag is stored before setData, so the notify inside setData already sees the new row
     * layout.
     */
    public void setData(List<NewsBean> list, boolean refreshFlag) {
        this.refreshFlag = refreshFlag;
        setData(list);
    }

    // “点击刷新”行排在帖子之后、加载更多之前，帖子的位置不变
    private boolean isRefreshRow(int position) {
        return refreshFlag && position == list.size();
    }

    @Override
    public int getItemCount() {
        // Example: 10 posts with refreshFlag set give 11 rows from the base class plus 1, so 12 in
        // all: 0 to 9 are posts, 10 is the refresh row and 11 is the footer.
        return super.getItemCount() + (refreshFlag ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions after the refresh row move back by one, so position 11 in the example becomes
        // 10, which the base class reads as its footer. With no posts and the flag set, position 0
        // is the refresh row and the base class adds no footer.
        return isRefreshRow(position) ? TYPE_REFRESH : super.getItemViewType(refreshFlag && position > list.size() ? position - 1 : position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_refresh, parent, false);
            // The click listener is set once at creation, since this row has no data to bind.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.refreshToTop();
                    }
                }
            });
            // ViewHolder is abstract, so an empty anonymous subclass is used.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The refresh row is skipped because it has nothing to bind; other positions get the same
        // shift as in getItemViewType.
        if (!isRefreshRow(position)) {
            super.onBindViewHolder(holder, refreshFlag && position > list.size() ? position - 1 : position);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new NewsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        NewsHolder h = (NewsHolder) holder;
        NewsBean bean = list.get(position);
        h.title.setText(bean.getTitle());
        h.count.setText(context.getString(R.string.news_count_view, bean.getCount_view()));
        ImageLoader.display(context, bean.getAvatar_url(), h.avatar, R.drawable.head_icon);
        // A null image list and an empty one are treated alike and hide the image view; otherwise
        // only the first image is loaded, with news_img_default as the placeholder.
        boolean hasImg = bean.getImg_url() != null && !bean.getImg_url().isEmpty();
        h.image.setVisibility(hasImg ? View.VISIBLE : View.GONE);
        if (hasImg) {
            ImageLoader.display(context, bean.getImg_url().get(0).getUrl(), h.image, R.drawable.news_img_default);
        }
    }

    static class NewsHolder extends RecyclerView.ViewHolder {
        TextView title, count;
        ImageView avatar, image;

        NewsHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.news_title);
            count = (TextView) view.findViewById(R.id.news_count);
            avatar = (ImageView) view.findViewById(R.id.news_avatar);
            image = (ImageView) view.findViewById(R.id.news_img);
        }
    }
}
