/*
 * Shows favourited posts in a load-more list, one row per MyCollectionBean, with the post title,
 * the author name and the logo image.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import bean.MyCollectionBean;

import com.bds.hys.app.R;

import imagelib.ImageLoader;

import java.util.List;

/**
 * 我的收藏列表：帖子标题、作者和头像。
 */
public class CollectionAdapter extends LoadMoreAdapter<MyCollectionBean> {

    public CollectionAdapter(Context context, List<MyCollectionBean> list) {
        super(context, list);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // Reuses MyAttentionAdapter's holder and its item_notice layout, so the title goes into
        // the name slot and the author into the info slot.
        return new MyAttentionAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        MyAttentionAdapter.Holder h = (MyAttentionAdapter.Holder) holder;
        MyCollectionBean bean = list.get(position);
        h.name.setText(bean.getTitle());
        h.info.setText(bean.getUser_name());
        ImageLoader.display(context, bean.getLogo_url(), h.avatar, R.drawable.head_icon);
    }
}
