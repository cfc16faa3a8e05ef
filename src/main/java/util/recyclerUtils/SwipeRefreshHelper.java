/*
 * Wires a SwipeRefreshLayout to a plain callback and hides the spinner on a fixed timer.
 */
package util.recyclerUtils;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * 下拉刷新：回调onRefresh，约1秒后自行收起刷新圈
 */
public class SwipeRefreshHelper {

    public interface RefreshListener {
        void onRefresh();
    }

    public SwipeRefreshHelper(final SwipeRefreshLayout layout, final RefreshListener listener) {
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The callback runs first, synchronously on the pull.
                listener.onRefresh();
                // The spinner is hidden after 1000ms whether or not the refresh work has finished.
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }
}
