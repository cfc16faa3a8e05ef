/*
 * RecyclerView that calls a listener when a downward scroll reaches the last item. onScrolled
 * compares the item count with shownCount to fire once per count, and setLoadingData sets the
 * listener.
 */
package util.recyclerUtils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑到最后一行时触发加载更多的RecyclerView
 */
public class MyRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    /** 最后一行可见时的行数，不可见时为0 */
    private int shownCount;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingData(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Needs a LinearLayoutManager or a subclass of it; otherwise no load is triggered.
        if (loadMoreListener == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int count = manager.getItemCount();
        boolean shown = count > 0 && manager.findLastVisibleItemPosition() == count - 1;
        // 最后一行滑入可见时加载下一页；行数不变时，离开末尾前不再加载
        if (shown && dy > 0 && count != shownCount) {
            loadMoreListener.onLoadMore();
        }
        // Leaving the end resets shownCount to 0, so returning to it fires again even with an
        // unchanged count.
        shownCount = shown ? count : 0;
    }
}
