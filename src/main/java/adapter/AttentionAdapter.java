/*
 * Binds the followed-users list to a RecyclerView, showing a name and an avatar for each row, with
 * head_icon as the fallback image. Clicks on the cancel label and on the whole row go to an
 * AttentionAdapterListener that the host sets with setListener. Without a listener, clicks do
 * nothing. Data is replaced through setData.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bean.AttentionBean;

import com.bds.hys.app.R;

import imagelib.ImageLoader;

import java.util.List;

/**
 * 我的关注列表：头像、昵称、取消关注
 */
public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.Holder> {

    /**
     * Callbacks for row actions; showCancelDialog also gets the cancel TextView, so the caller can
     * change that label.
     */
    public interface AttentionAdapterListener {
        void showCancelDialog(int position, TextView view);

        void openOtherPeople(int position);
    }

    private final Context context;
    private List<AttentionBean> list;
    private AttentionAdapterListener listener;

    public AttentionAdapter(Context context, List<AttentionBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setListener(AttentionAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the reference and calls no notify method, so the caller has to trigger the redraw
     * itself.
     */
    public void setData(List<AttentionBean> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_attention, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        AttentionBean bean = list.get(position);
        holder.name.setText(bean.getUsername());
        ImageLoader.display(context, bean.getAvatar(), holder.avatar, R.drawable.head_icon);
        // Both listeners are set again on every bind and read getAdapterPosition at click time, so
        // a row that has moved since binding still reports its current index.
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.showCancelDialog(holder.getAdapterPosition(), holder.cancel);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.openOtherPeople(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Looks up the three child views once per inflated row, so binding does no repeated
     * findViewById calls.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name, cancel;

        Holder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.attention_avatar);
            name = (TextView) view.findViewById(R.id.attention_name);
            cancel = (TextView) view.findViewById(R.id.attention_cancel);
        }
    }
}
