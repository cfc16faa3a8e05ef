/*
 * Shows follow notifications in a load-more list, each row with the follower's name followed by
 * 关注了你, the follow time and the follower's avatar. Its Holder, built on item_notice, is also used
 * by CollectionAdapter.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bean.MyAttentionBean;

import com.bds.hys.app.R;

import imagelib.ImageLoader;

import java.util.List;

/**
 * 关注提醒列表：关注我的人和关注的时间。
 */
public class MyAttentionAdapter extends LoadMoreAdapter<MyAttentionBean> {

    public MyAttentionAdapter(Context context, List<MyAttentionBean> list) {
        super(context, list);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        Holder h = (Holder) holder;
        MyAttentionBean bean = list.get(position);
        h.name.setText(bean.getUsername() + " 关注了你");
        // Time is stored in seconds, so it is multiplied by 1000 for DateFormat.format, which
        // takes milliseconds.
        h.info.setText(DateFormat.format("yyyy-MM-dd HH:mm", bean.getTime() * 1000));
        ImageLoader.display(context, bean.getAvatar(), h.avatar, R.drawable.head_icon);
    }

    /**
     * Shared with CollectionAdapter, which puts a post title and an author into name and info;
     * changing these ids or fields affects both lists.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, info;

        Holder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.item_avatar);
            name = (TextView) view.findViewById(R.id.item_name);
            info = (TextView) view.findViewById(R.id.item_info);
        }
    }
}
