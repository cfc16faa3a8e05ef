/*
 * Exercises following and profile pages under Robolectric: the my-follows list in
 * AttentionActivity, another user's page in OtherPeopleActivity, and the chat opened from it.
 * Tests seed extra rows into the test server's users, follows and posts tables, drive lists
 * through scrolling, synthetic drags and listeners fetched by reflection, and pass activity
 * results back by hand to link one screen to the next. follows() reads the follows table directly,
 * so checks see what the server stored rather than what a screen shows.
 */
package com.example.wls.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bean.AritcleListBean;
import bean.PersonBeen;
import chat.ui.ChatActivity;

import com.bds.hys.app.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.AppTestBase;

public class FollowJobsTest extends AppTestBase {

    private boolean follows(String userId, String followId) {
        // Ids are compared as strings, so a follow row matches whether its ids were stored as
        // numbers or as strings.
        return server.table("follows").stream().anyMatch(f -> f.get("user_id").getAsString().equals(userId) && f.get("follow_id").getAsString().equals(followId));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private OtherPeopleActivity openPage(String id) {
        OtherPeopleActivity page = Robolectric.buildActivity(OtherPeopleActivity.class, new Intent().putExtra("id", id)).setup().get();
        // openPage returns only once the title has text and the post list holds more than one
        // item.
        waitFor(() -> ((TextView) page.findViewById(R.id.title_view)).length() > 0 && ((ListView) page.findViewById(R.id.recyclerView)).getCount() > 1);
        return page;
    }

    @Test
    public void myFollowsPageRefreshAndCancel() throws Exception {
        // Ten extra users, 100 to 109, all followed by user 1, make the first page full so that
        // scrolling down loads a second page.
        for (int i = 100; i < 110; i++) {
            server.table("users").add(new Gson().fromJson("{id:" + i + ",username:用户" + i + "}", JsonObject.class));
            server.table("follows").add(new Gson().fromJson("{id:" + i + ",user_id:1,follow_id:" + i + "}", JsonObject.class));
        }
        login("1");
        AttentionActivity screen = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.attention_list);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Scrolling 5000 pixels down reaches the end of the list and triggers the next page,
        // taking the count from 10 to 13.
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);

        // A user opened from page 2 and unfollowed there: the list comes back from page 1
        list.scrollToPosition(12);
        waitFor(() -> list.findViewHolderForAdapterPosition(12) != null);
        list.findViewHolderForAdapterPosition(12).itemView.performClick();
        // The row opens the page for a result; that recorded intent is needed later to route the
        // page's result back.
        Intent toPage = shadowOf(screen).getNextStartedActivityForResult().intent;
        OtherPeopleActivity page = Robolectric.buildActivity(OtherPeopleActivity.class, toPage).setup().get();
        TextView button = page.findViewById(R.id.btn_attention);
        waitFor(() -> "已关注".equals(button.getText().toString()));
        button.performClick();
        waitFor(() -> "关注".equals(button.getText().toString()));
        // Handing back the result makes the list reload from page 1, and the next page then brings
        // 12 items instead of 13, one follow fewer.
        shadowOf(screen).receiveResult(toPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; reading it
        // by reflection lets the test start a refresh without a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRefresh))).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The first row after refresh is the highest of the added ids, 109.
        assertEquals("用户109", ((TextView) row.findViewById(R.id.attention_name)).getText().toString());
        row.performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("109", open.getStringExtra("id"));
        // Cancelling asks for confirmation; after the positive button the row is removed, 10 down
        // to 9, and the follow row is gone from the server.
        row.findViewById(R.id.attention_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertFalse(follows("1", "109"));
    }

    /**
     * drag fakes a finger pulling down from y 100 by dy pixels: one down event, a move every 10
     * pixels and 10 ms, then an up; for dy 200 that is moves at y 110 through 300, 20 of them, and
     * an up at 300.
     */
    private static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 100 + dy; y += 10) v.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
    }

    private void addPostsOfUser3(int count) {
        for (int i = 0; i < count; i++) {
            // Posts get ids from 200 and times 0, 1, 2 and so on, so each one added is newer than
            // the one before.
            server.table("posts").add(new Gson().fromJson("{id:" + (200 + i) + ",user_id:3,type:0,title:帖子" + i + ",images:[],time:" + i + "}", JsonObject.class));
        }
    }

    @Test
    public void scrolledPostsScrollUpAndOnlyATopPullRefreshes() {
        addPostsOfUser3(7);
        OtherPeopleActivity page = openPage("3");
        ListView posts = page.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeRefresh);
        posts.setSelection(8);
        // Idling the main looper applies the selection before the drag is dispatched.
        shadowOf(Looper.getMainLooper()).idle();
        // With the list scrolled down, a 200-pixel pull scrolls the list up instead of starting a
        // refresh.
        drag(swipe, 200);
        assertFalse(swipe.isRefreshing());
        assertTrue(posts.getFirstVisiblePosition() < 8);

        posts.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // At the top, a 600-pixel pull does start a refresh.
        drag(swipe, 600);
        assertTrue(swipe.isRefreshing());
    }

    @Test
    public void myFollowsEmptyOrRefused() {
        AttentionActivity loggedOut = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        waitFor(() -> loggedOut.findViewById(R.id.content_null).getVisibility() == View.VISIBLE);
        // Logged out, the request lacks user_id, the server's refusal text is shown as a toast and
        // the empty view appears.
        assertEquals("缺少参数 user_id", ShadowToast.getTextOfLatestToast());

        login("4");
        // User 4's follow rows are removed so the list comes back empty; the empty view is shown
        // and the list is hidden.
        server.table("follows").removeIf(f -> f.get("user_id").getAsInt() == 4);
        AttentionActivity none = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.content_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.attention_list).getVisibility());
    }

    @Test
    public void otherPageShowsProfileAndPostsOpenDetail() {
        OtherPeopleActivity page = openPage("3");
        assertEquals("阿杰", text(page, R.id.nickname));
        assertEquals("跑步十年", text(page, R.id.signname));
        // The follow and fan counts are shown with their labels and a space before the number.
        assertEquals("关注 1", text(page, R.id.attentionNum));
        assertEquals("粉丝 1", text(page, R.id.fansNum));
        ListView posts = page.findViewById(R.id.recyclerView);
        assertEquals(7, posts.getCount());

        // Clicking position 1 opens the detail of the post with id "13", passed as a serialized
        // AritcleListBean, and the detail loads that post's content.
        posts.performItemClick(null, 1, 1);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ArticalDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13", ((AritcleListBean) next.getSerializableExtra("AritcleListBean")).getId());
        ArticalDetailActivity detail = Robolectric.buildActivity(ArticalDetailActivity.class, next).setup().get();
        TextView content = detail.findViewById(R.id.detail_content);
        waitFor(() -> content.length() > 0);
        assertEquals("十公里，配速五分半。", content.getText().toString());
    }

    @Test
    public void followThenUnfollow() {
        login("2");
        OtherPeopleActivity page = openPage("3");
        TextView button = page.findViewById(R.id.btn_attention);
        assertEquals("关注", button.getText().toString());
        button.performClick();
        waitFor(() -> "已关注".equals(button.getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(follows("2", "3"));
        // Following also appends a reminder whose target_id is the followed user.
        List<JsonObject> reminders = server.table("reminders");
        assertEquals("3", reminders.get(reminders.size() - 1).get("target_id").getAsString());

        // A second press on the same button unfollows and removes the follow row.
        button.performClick();
        waitFor(() -> "关注".equals(button.getText().toString()));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertFalse(follows("2", "3"));
    }

    @Test
    public void followLoggedOutOpensLogin() {
        OtherPeopleActivity page = openPage("3");
        int before = server.table("follows").size();
        page.findViewById(R.id.btn_attention).performClick();
        // Logged out, the follow button opens the login dialog and no follow row is added.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertEquals(before, server.table("follows").size());
    }

    @Test
    public void otherPagePostsFailedPageFooterAndRefresh() throws Exception {
        // Ten more posts give user 3 more than one page, so scrolling to the bottom asks for page
        // 2.
        addPostsOfUser3(10);
        OtherPeopleActivity page = openPage("3");
        ListView posts = page.findViewById(R.id.recyclerView);
        // The list's scroll listener is taken from AbsListView's private mOnScrollListener field
        // so the test can report a stopped scroll directly.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field.get(posts);
        posts.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();

        // page 2 fails once (the server can't be reached), then comes with the next scroll to the bottom
        String host = System.getProperty("api.host");
        // Port 1 on the local host refuses connections, so this page request fails; the property
        // is restored straight after so later requests reach the test server.
        System.setProperty("api.host", "http://127.0.0.1:1/");
        scroll.onScrollStateChanged(posts, 0);
        System.setProperty("api.host", host);
        waitFor(() -> {
            // State 0 is SCROLL_STATE_IDLE; the stopped-at-bottom event is repeated on each check
            // until page 2 has come and the count reaches 17.
            scroll.onScrollStateChanged(posts, 0);
            return posts.getCount() == 17;
        });

        // a pull after a full first page keeps one loading footer, and tapping it opens nothing
        page.onRefresh();
        // A refresh goes back to a first page, shown as 12 items.
        waitFor(() -> posts.getCount() == 12);
        page.onRefresh();
        // A second refresh while the first page is full leaves exactly one footer.
        assertEquals(1, posts.getFooterViewsCount());
        posts.performItemClick(null, 11, 11);
        // Tapping the footer at position 11 starts no activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void chatFromOtherPage() {
        login("1");
        // before the profile has come (here: an unknown user), chat opens nothing
        OtherPeopleActivity unknown = Robolectric.buildActivity(OtherPeopleActivity.class, new Intent().putExtra("id", "99")).setup().get();
        // The loading layout is hidden once the page's requests have ended, even for this unknown
        // user.
        waitFor(() -> unknown.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        unknown.findViewById(R.id.btn_report).performClick();
        assertNull(shadowOf(unknown).getNextStartedActivity());

        // The logged-in user's profile is set straight into AppContext with id 1 and an empty
        // avatar before the chat is opened.
        AppContext.getInstance().personBeen = new Gson().fromJson("{id:1,avatar:''}", PersonBeen.class);
        OtherPeopleActivity page = openPage("2");
        page.findViewById(R.id.btn_report).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        // The chat is opened for the page's user, passed as the userId extra.
        assertEquals("2", next.getStringExtra("userId"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        assertEquals("小红", text(chat, R.id.title_view));

        chat.findViewById(R.id.chat_send).performClick();
        // An empty message is rejected with a toast and nothing is sent.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("你好");
        chat.findViewById(R.id.chat_send).performClick();
        ListView list = chat.findViewById(R.id.chat_list);
        waitFor(() -> list.getCount() == 1);
        // Own messages are listed as plain strings with the "我：" prefix.
        assertEquals("我：你好", list.getItemAtPosition(0));
        List<JsonObject> messages = server.table("messages");
        assertEquals(1, messages.size());
        // The message is stored with the other user's id as target_id and the typed text as
        // content.
        assertEquals("2", messages.get(0).get("target_id").getAsString());
        assertEquals("你好", messages.get(0).get("content").getAsString());
    }
}
