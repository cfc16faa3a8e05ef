/*
 * Tests the recommend feed inside MainActivity: its first load, paging on scroll, pull and click
 * refresh, opening details and the end or failure states. open sets the static first-run flag
 * before building the activity and waits for the first 10 items. row binds a row by adapter
 * position before reading it. addPost writes posts straight into the server table so that a
 * refresh has something new to fetch.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bds.hys.app.R;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.PictureDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import testutil.AppTestBase;

public class RecommendFragmentTest extends AppTestBase {
    private ActivityController<MainActivity> controller;
    private RecyclerView list;

    private RecommendFragment open(boolean firstRun) {
        // The flag must be set before setup, because the first load is shaped during activity
        // creation. With true, the first page arrives after at least one second.
        MainActivity.isFirstRun = firstRun;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        list = controller.get().findViewById(R.id.list_item);
        final RecommendFragment f = RecommendFragment.instance;
        waitFor(() -> f.newsList.size() == 10);
        return f;
    }

    private View row(int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling and idling the looper lets the row be laid out and bound. Unlike a child
        // index, the adapter position stays valid for any row.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private String addPost(String title) {
        JsonObject post = new JsonObject();
        // Ids come from the server's own counter, so added posts never clash with sample posts.
        int id = server.nextId("posts");
        post.addProperty("id", id);
        post.addProperty("user_id", 3);
        post.addProperty("type", 1);
        post.addProperty("title", title);
        post.add("images", new JsonArray());
        // Adding the id to the current time in seconds makes each added post later than the one
        // before it. The second post therefore comes out on top.
        post.addProperty("time", System.currentTimeMillis() / 1000 + id);
        server.table("posts").add(post);
        return String.valueOf(id);
    }

    @Test
    public void firstPageAfterPauseThenNextPageOnScroll() {
        long start = System.currentTimeMillis();
        final RecommendFragment f = open(true);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals("7", f.newsList.get(0).getId());
        assertEquals("小吃地图", rowText(0, R.id.news_title));
        // One swipe to the end, in small steps: one page comes, not one per step
        while (list.canScrollVertically(1)) list.scrollBy(0, 40);
        waitFor(() -> f.newsList.size() == 20);
        final long loaded = System.currentTimeMillis();
        // Half a second of idling after the second page shows that the step-by-step swipe did not
        // pull a third page.
        waitFor(() -> System.currentTimeMillis() - loaded > 500);
        assertEquals(20, f.newsList.size());
        // The last of the 20 items has id 5.
        assertEquals("5", f.newsList.get(19).getId());
    }

    @Test
    public void pullRefreshPutsNewPostsOnTopAndClickRefreshReloads() {
        final RecommendFragment f = open(false);
        final String first = addPost("新发的图片");
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> f.newsList.get(0).getId().equals(first));
        assertEquals(11, f.newsList.size());
        assertEquals("新发的图片", rowText(0, R.id.news_title));
        // The banner's text is read after the pull refresh completes.
        assertEquals("随风引擎为你推荐8条更新", ((TextView) controller.get().findViewById(R.id.tui_num)).getText().toString());

        final String second = addPost("又一条");
        // After 11 items, position 11 holds the click-to-refresh row.
        TextView refreshRow = (TextView) row(11);
        assertEquals("点击刷新", refreshRow.getText().toString());
        refreshRow.performClick();
        // The click sets the refreshing state at once. The state clears again once the reload has
        // put the second new post on top.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> f.newsList.get(0).getId().equals(second));
        assertEquals(12, f.newsList.size());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void rowOpensDetailByTypeAndCountsTheView() {
        final RecommendFragment f = open(false);
        row(0).performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ArticalDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("id"));
        Robolectric.buildActivity(ArticalDetailActivity.class, next).setup();
        // Building the detail screen makes the server raise post 7's view count to 51.
        waitFor(() -> server.findById("posts", "7").get("count_view").getAsInt() == 51);
        // Pausing and resuming MainActivity makes row 0 show the new count.
        controller.pause().resume();
        assertEquals("51浏览", rowText(0, R.id.news_count));

        row(4).performClick();
        next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PictureDetailActivity.class.getName(), next.getComponent().getClassName());
        // Row 4 holds a post of another kind and opens PictureDetailActivity with id 8.
        assertEquals("8", next.getStringExtra("id"));
    }

    @Test
    public void feedEndsWithNoMoreDataAndAFailedLoadHidesTheLoading() {
        final RecommendFragment f = open(false);
        for (final int size : new int[]{20, 25}) {
            list.scrollBy(0, 100000);
            // Each large scroll loads one more page: 10, then 20, then 25 items.
            waitFor(() -> f.newsList.size() == size);
        }
        list.scrollBy(0, 100000);
        // A third scroll adds nothing. The footer at position 25 shows the end text and the list
        // stays at 25 items.
        waitFor(() -> "没有更多了".equals(rowText(25, R.id.load_more_text)));
        assertEquals(25, f.newsList.size());

        // Nothing listens on port 1, so every request from the new activity fails. AppTestBase
        // sets the host again before each test.
        System.setProperty("api.host", "http://127.0.0.1:1/");
        MainActivity.isFirstRun = false;
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        // After the failed load, the loading layout is gone and the feed holds no items.
        assertTrue(RecommendFragment.instance.newsList.isEmpty());
    }
}
