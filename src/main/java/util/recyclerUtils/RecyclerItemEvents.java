/*
 * Callback contract for item clicks and long clicks, each given the view, its position and the
 * bound object.
 */
package util.recyclerUtils;

import android.view.View;

/**
 * RecyclerView 条目点击事件
 */
public class RecyclerItemEvents {

    public interface ItemClickListener {
        void onItemClick(View view, int position, Object object);

        void onItemLongClick(View view, int position, Object object);
    }
}
