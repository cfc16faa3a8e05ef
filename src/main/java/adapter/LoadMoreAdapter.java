/*
 * Base RecyclerView adapter that lists a List<T> and can add one footer row after the data,
 * showing either a loading text or a no-more-data text. Subclasses supply holders and binding
 * through onCreateItemHolder and onBindItem, and may supply view types through getItemType. This
 * class routes the footer position to its own FooterHolder. The data, load-more and no-more
 * setters each call notifyDataSetChanged, but setOnItemClickListener only affects rows bound after
 * it is called.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bds.hys.app.R;

import java.util.List;

import util.recyclerUtils.RecyclerItemEvents;

/**
 * 带“加载更多”底部行的列表适配器
 */
public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative, so it cannot clash with the default item type 0; subclass view types must avoid
     * -1.
     */
    private static final int TYPE_FOOTER = -1;

    protected Context context;
    protected List<T> list;
    private boolean loadMoreEnabled;
    private boolean noMoreData;
    private RecyclerItemEvents.ItemClickListener itemClickListener;

    public LoadMoreAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerItemEvents.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    protected abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, int position);

    protected int getItemType(int position) {
        return 0;
    }

    private boolean hasFooter() {
        // The footer needs load-more switched on and at least one item, so an empty list shows no
        // footer even when load-more is enabled.
        return loadMoreEnabled && list != null && !list.isEmpty();
    }

    @Override
    public int getItemCount() {
        int size = list == null ? 0 : list.size();
        // Example: 10 items with the footer give 11 rows, with positions 0 to 9 for data and 10
        // for the footer.
        return hasFooter() ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to the data size is the footer; every other position asks the
        // subclass for its type.
        return hasFooter() && position == list.size() ? TYPE_FOOTER : getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false));
        }
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).text.setText(noMoreData ? "没有更多了" : "加载中...");
            return;
        }
        // Click handlers are attached only when a listener exists at bind time; rows bound earlier
        // keep whatever handlers they already had.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time and bounds-checked, so a stale holder whose position is
                    // -1 never reaches the listener.
                    int pos = holder.getAdapterPosition();
                    if (pos >= 0 && pos < list.size()) {
                        itemClickListener.onItemClick(v, pos, list.get(pos));
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos >= 0 && pos < list.size()) {
                        itemClickListener.onItemLongClick(v, pos, list.get(pos));
                    }
                    // Returns true even when the position was invalid, so the long press is always
                    // consumed.
                    return true;
                }
            });
        }
        onBindItem(holder, position);
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        TextView text;

        FooterHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.load_more_text);
        }
    }
}
