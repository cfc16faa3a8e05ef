/*
 * Drives CommentMeActivity, the list of comments left on the logged-in user's posts, through
 * opening from the mine tab, paging, pull refresh, replies with text, pictures and emoji,
 * clearing, and logged-out use. open() builds the activity into the shared field a and waits for
 * its adapter to fill; count(), row() and text() then read that activity's RecyclerView, so they
 * need open() or a direct build first. Replies are sent through send() and checked against the
 * test server's comments and files tables, whose new row ids follow on from the seeded rows.
 */
package com.example.wls.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bds.hys.app.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import imagelib.SelectPictureActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.AppTestBase;

public class CommentMeTest extends AppTestBase {
    /**
     * The activity under test, shared by all helpers; each test assigns it before any helper is
     * called.
     */
    private CommentMeActivity a;

    private void open(Intent intent) {
        a = Robolectric.buildActivity(CommentMeActivity.class, intent).setup().get();
        // open returns only after the adapter reports at least one item.
        waitFor(() -> count() > 0);
    }

    private int count() {
        return ((RecyclerView) a.findViewById(R.id.attention_list)).getAdapter().getItemCount();
    }

    private View row(int position) {
        RecyclerView list = a.findViewById(R.id.attention_list);
        // Robolectric does not lay the list out by itself; measuring and laying it out in a 480 by
        // 4000 area makes it bind view holders, without which findViewHolderForAdapterPosition
        // gives null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // A position that was not laid out yields a null holder and a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void send(String text) {
        ((EditText) a.findViewById(R.id.detail_edit)).setText(text);
        a.findViewById(R.id.send_btn).performClick();
    }

    @Test
    public void openFromMineTabPageAndRefresh() {
        login("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup entries = main.findViewById(R.id.mine_entries);
        for (int i = 0; i < entries.getChildCount(); i++)
            if ("评论我的".equals(((TextView) entries.getChildAt(i)).getText().toString())) entries.getChildAt(i).performClick();
        open(shadowOf(main).getNextStartedActivity());
        // The second page brings the count to 14 and a refresh goes back to a first page of 11.
        assertEquals(11, count()); // 10 rows + footer
        assertEquals("下次一起去。", text(0, R.id.discuss_content));
        assertEquals("阿杰", text(0, R.id.discuss_name));
        assertEquals("原文：周末去通天岩", text(0, R.id.discuss_title));
        a.onLoadMore();
        waitFor(() -> count() == 14);

        // The added row is stamped with the current time in seconds, so after a refresh it is
        // listed first.
        server.table("comments").add(JsonParser.parseString("{id:99,user_id:4,object_id:3,content:'新评论',time:"
                + System.currentTimeMillis() / 1000 + "}").getAsJsonObject());
        a.onRefresh();
        waitFor(() -> count() == 11);
        assertEquals("新评论", text(0, R.id.discuss_content));
    }

    @Test
    public void replyWithText() {
        login("1");
        open(null);
        View bar = a.findViewById(R.id.button_id);
        // The reply bar stays hidden until a row's reply button is pressed.
        assertEquals(View.GONE, bar.getVisibility());
        row(1).findViewById(R.id.discuss_reply).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The padded text is saved trimmed, as the content assertion below shows.
        send("  谢谢  ");
        // The table grows from 13 rows to 14, and the new reply takes id "14".
        waitFor(() -> server.table("comments").size() == 14);
        JsonObject reply = server.findById("comments", "14");
        assertEquals("谢谢", reply.get("content").getAsString());
        // JsonElement.toString prints strings with quotes, so this only matches when reply_id,
        // object_id and user_id are stored as the number 1, taken from the replied-to row 1 and
        // the logged-in user.
        assertEquals("1 1 1", reply.get("reply_id") + " " + reply.get("object_id") + " " + reply.get("user_id"));
        // The reply is shown at the top of the list under the logged-in user's name, and the bar
        // hides again.
        waitFor(() -> "谢谢".equals(text(0, R.id.discuss_content)));
        assertEquals("小明", text(0, R.id.discuss_name));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(ShadowToast.showedToast("评论成功"));
    }

    @Test
    public void replyWithTextAndTwoPictures() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            // Two small 40 by 30 JPEGs are placed in DCIM for the picker's grid to list.
            jpeg(new File(dcim, name), 40, 30);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login("1");
        open(null);
        row(0).findViewById(R.id.discuss_reply).performClick();
        a.findViewById(R.id.detail_choose_img).performClick();
        ViewGroup strip = a.findViewById(R.id.detail_img_linear);
        strip.findViewById(R.id.add_pic).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The add tile asks the picker for at most three pictures.
        assertEquals(3, pick.getIntExtra("intent_max_num", 0));
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.picture_grid);
        // The first two grid items are selected, position and id both being the item index.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.findViewById(R.id.bt_right_to).performClick();
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, strip.getChildCount()); // two thumbnails and the add tile
        // compressed in the background into the app's cache
        waitFor(() -> a.getCacheDir().listFiles((d, n) -> n.startsWith("compress_") && new File(d, n).length() > 0).length == 2);
        Thread.sleep(200);
        waitThreadsEnd(CommentMeActivity.class);

        send("看图");
        waitFor(() -> server.table("comments").size() == 14);
        // Each uploaded picture is appended to the text as an [img:id] marker, in upload order,
        // using the file row ids 1 and 2.
        assertEquals("看图[img:1][img:2]", server.findById("comments", "14").get("content").getAsString());
        byte[] jpeg = Files.readAllBytes(new File(server.table("files").get(1).get("path").getAsString()).toPath());
        // Bytes are signed in Java, so each one is masked with 0xFF before shifting; for the bytes
        // -1 and -40 this gives 255 << 8 | 216, which is 0xFFD8, the start-of-image marker every
        // JPEG file begins with.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        waitFor(() -> "看图[img:1][img:2]".equals(text(0, R.id.discuss_content)));
        // After sending, the picture strip is hidden again.
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void emojiPanelTogglesAndInserts() {
        login("1");
        open(null);
        row(0).findViewById(R.id.discuss_reply).performClick();
        ViewGroup panel = a.findViewById(R.id.Container);
        // The emoji panel starts hidden and is toggled by the emoji button.
        assertEquals(View.GONE, panel.getVisibility());
        a.findViewById(R.id.detail_choose_emoji).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        EditText edit = a.findViewById(R.id.detail_edit);
        edit.setText("好看");
        edit.requestFocus();
        // The caret is put between the two characters so the inserted face lands in the middle.
        edit.setSelection(1);
        // The first face is the first child of the panel's first child.
        TextView face = (TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        face.performClick();
        assertEquals("好" + face.getText() + "看", edit.getText().toString());
        // A second press on the same button hides the panel.
        a.findViewById(R.id.detail_choose_emoji).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void clearAllLoadedComments() {
        login("1");
        open(null);
        a.onLoadMore(); // only loaded rows are cleared
        waitFor(() -> count() == 14);
        // The title bar's right button asks for confirmation, and only the positive button clears.
        a.findViewById(R.id.bt_right_to).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("清除成功"));
        // Each remaining comment's post is looked up through object_id; none may belong to user 1
        // once the loaded rows were cleared.
        assertTrue(server.table("comments").stream().noneMatch(
                c -> server.findById("posts", c.get("object_id").getAsString()).get("user_id").getAsInt() == 1));
        // With no rows left, the empty-content view is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_null).getVisibility());
    }

    @Test
    public void refusedAndEmptyRequests() {
        // logged out: the list answers 400, sending opens the login dialog
        a = Robolectric.buildActivity(CommentMeActivity.class).setup().get();
        // This waits on a toast rather than using open, which waits for a non-empty adapter.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_null).getVisibility());
        a.findViewById(R.id.send_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

        // an empty (or blank) box sends nothing
        login("1");
        open(null);
        row(0).findViewById(R.id.discuss_reply).performClick();
        // A box of only spaces is rejected with a toast before any request is made.
        send("   ");
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // The comments table keeps its 13 seeded rows.
        assertEquals(13, server.table("comments").size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog); // no request dialog
    }
}
