/*
 * Tests the follow-reminder and collection screens against the local API server, checking both
 * what the lists show and what the server tables hold afterwards. Each test logs a user in and
 * reaches the screen through openFromMine. It reads rows with rowText and empties the list through
 * clearWithDialog. The logged-out test opens both screens with no user and shows that nothing was
 * deleted.
 */
package com.example.wls.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bds.hys.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.AppTestBase;

public class NoticeCollectionTest extends AppTestBase {

    /** Opens a screen through its entry on the mine tab. */
    private <A extends Activity> A openFromMine(String entry, Class<A> screen) {
        // A fresh MainActivity is built on each call, so the started-activity record read below
        // holds only what this click caused.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup entries = main.findViewById(R.id.mine_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Entries are matched by their full text. If none matches, no activity is started,
            // next is null and the assertion below throws.
            if (entry.equals(((TextView) entries.getChildAt(i)).getText().toString())) entries.getChildAt(i).performClick();
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * row is an index among the laid-out children, not an adapter position, so it only reaches
     * rows currently on screen.
     */
    private static String rowText(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_name)).getText().toString();
    }

    private static void clearWithDialog(Activity screen) {
        screen.findViewById(R.id.bt_right_to).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is checked before the positive button is pressed, so a clear that skips the
        // confirmation fails here.
        assertEquals("确定清空数据?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The clear request answers asynchronously. The toast marks the server's reply, and only
        // after it is the empty view expected.
        waitFor(() -> ShadowToast.showedToast("清除成功"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content_null).getVisibility());
    }

    @Test
    public void followRemindersOpenTheFollowerAndClear() {
        login("3"); // a third user follows user 2: the server leaves a reminder
        OtherPeopleActivity page = Robolectric.buildActivity(OtherPeopleActivity.class, new Intent().putExtra("id", "2")).setup().get();
        TextView follow = page.findViewById(R.id.btn_attention);
        // The button text changes only once the page has loaded, so the click waits for it.
        waitFor(() -> "关注".equals(follow.getText().toString()));
        follow.performClick();
        waitFor(() -> "已关注".equals(follow.getText().toString()));

        login("2");
        AttentionMeActivity screen = openFromMine("关注提醒", AttentionMeActivity.class);
        RecyclerView list = screen.findViewById(R.id.attention_list);
        // The sample holds one reminder, as the logged-out test asserts, and this follow adds one
        // more, so at least two rows are expected.
        waitFor(() -> list.getChildCount() >= 2);
        assertEquals("阿杰 关注了你", rowText(list, 0));
        assertEquals("小明 关注了你", rowText(list, 1));

        list.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OtherPeopleActivity.class.getName(), next.getComponent().getClassName());
        // Row 0 opens the page of user 3, the follower who just acted.
        assertEquals("3", next.getStringExtra("id"));

        clearWithDialog(screen);
        assertTrue(server.table("reminders").isEmpty());
    }

    @Test
    public void collectionsPageOpenAndClear() {
        login("1");
        CollectionMeActivity screen = openFromMine("我的收藏", CollectionMeActivity.class);
        RecyclerView list = screen.findViewById(R.id.attention_list);
        // The first load gives 11 items. The large scroll then pulls the next page, bringing the
        // count to 13.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("秋天的银杏", rowText(list, 0));

        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);

        list.scrollToPosition(0);
        // After scrolling back, row 0 may not be bound yet, so the wait checks that it exists and
        // shows the first title.
        waitFor(() -> list.getChildAt(0) != null && "秋天的银杏".equals(rowText(list, 0)));
        list.getChildAt(0).performClick();
        Intent picture = shadowOf(screen).getNextStartedActivity();
        assertEquals(PictureDetailActivity.class.getName(), picture.getComponent().getClassName());
        // Each row's target follows its kind: row 0 opens PictureDetailActivity with id 24, and
        // row 1 opens ArticalDetailActivity with id 21.
        assertEquals("24", picture.getStringExtra("id"));
        list.getChildAt(1).performClick();
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArticalDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("21", article.getStringExtra("id"));

        clearWithDialog(screen);
        assertTrue(server.table("collections").isEmpty());
    }

    @Test
    public void loggedOutShowsTheMessageAndTheEmptyView() {
        for (Class<? extends Activity> type : new Class[]{AttentionMeActivity.class, CollectionMeActivity.class}) {
            // The toast record is cleared on each pass, so the wait sees this screen's message
            // rather than the previous one's.
            ShadowToast.reset();
            Activity screen = Robolectric.buildActivity(type).setup().get();
            waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.content_null).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.attention_list).getVisibility());
            // no rows: 清空 asks nothing and sends nothing
            screen.findViewById(R.id.bt_right_to).performClick();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // Both tables keep their sample counts, 1 reminder and 12 collections, so the logged-out
        // clicks deleted nothing.
        assertEquals(1, server.table("reminders").size());
        assertEquals(12, server.table("collections").size());
    }
}
