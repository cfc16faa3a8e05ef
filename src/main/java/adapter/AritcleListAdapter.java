/*
 * Feeds a ListView-style widget with one row per post, showing each AritcleListBean's title and
 * sketch. A row is inflated from item_article_list only when no recycled view is passed in.
 * setData swaps the whole list and triggers a redraw.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.AritcleListBean;

import com.bds.hys.app.R;

import java.util.List;

/**
 * 用户主页的帖子列表：标题和摘要
 */
public class AritcleListAdapter extends BaseAdapter {
    private final Context context;
    private List<AritcleListBean> list;

    public AritcleListAdapter(Context context, List<AritcleListBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Keeps the caller's list reference rather than copying it, so later outside edits to that
     * list appear on the next redraw.
     */
    public void setData(List<AritcleListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public AritcleListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_article_list, parent, false);
        }
        AritcleListBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.article_title)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.article_sketch)).setText(bean.getSketch());
        return convertView;
    }
}
