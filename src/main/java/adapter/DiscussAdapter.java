/*
 * Shows comments left on the user's posts in a load-more list: commenter name, time, text, post
 * title and avatar. Each row's reply label calls the ReplyListener set through setReplyListener
 * and passes the row's current position and bean. Row creation and binding plug into
 * LoadMoreAdapter's onCreateItemHolder and onBindItem hooks, and the base class handles the
 * footer.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bean.MyDiscussBean;

import com.bds.hys.app.R;

import imagelib.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 评论我的：评论列表，每行可点“回复”
 */
public class DiscussAdapter extends LoadMoreAdapter<MyDiscussBean> {

    public interface ReplyListener {
        void onReplySelected(int position, MyDiscussBean bean);
    }

    /**
     * One formatter is shared by all rows; its pattern has no year, so comments from different
     * years show only month, day and time.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    private ReplyListener replyListener;

    public DiscussAdapter(Context context, List<MyDiscussBean> list) {
        super(context, list);
    }

    public void setReplyListener(ReplyListener listener) {
        this.replyListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_discuss, parent, false));
    }

    @Override
    protected void onBindItem(final RecyclerView.ViewHolder holder, int position) {
        Holder h = (Holder) holder;
        MyDiscussBean bean = list.get(position);
        h.name.setText(bean.getUser_name());
        // getTime is in seconds, and multiplying by 1000 gives the milliseconds that Date expects;
        // because the value is a long, the product is computed in long arithmetic.
        h.time.setText(format.format(new Date(bean.getTime() * 1000)));
        h.content.setText(bean.getContent());
        // The post title is passed as a format argument to the discuss_title string resource.
        h.title.setText(context.getString(R.string.discuss_title, bean.getTitle()));
        ImageLoader.display(context, bean.getLogo_url(), h.avatar, R.drawable.head_icon);
        h.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time and checked against the list, so a click on a
                // removed row (position -1), or on a row beyond the data, is ignored.
                int pos = holder.getAdapterPosition();
                if (replyListener != null && pos >= 0 && pos < list.size()) {
                    replyListener.onReplySelected(pos, list.get(pos));
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, time, content, title, reply;

        Holder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.discuss_avatar);
            name = (TextView) view.findViewById(R.id.discuss_name);
            time = (TextView) view.findViewById(R.id.discuss_time);
            content = (TextView) view.findViewById(R.id.discuss_content);
            title = (TextView) view.findViewById(R.id.discuss_title);
            reply = (TextView) view.findViewById(R.id.discuss_reply);
        }
    }
}
