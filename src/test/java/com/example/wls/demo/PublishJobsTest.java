/*
 * Tests publishing pictures and a video end to end, from the picker or capture screen through the
 * upload to the post stored on the local API server. Each screen is built from the intent its
 * predecessor started, or from the result intent handed back, so the data follows the same path it
 * takes in the app. grantAndLocate runs before every test. It grants the camera, location and
 * storage permissions and sets a device location, which the published posts must carry as lat and
 * lng. waitCompressed marks the end of picture preparation on the publish screen.
 */
package com.example.wls.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.widget.*;

import com.bds.hys.app.R;
import com.google.gson.JsonObject;

import fm.jiecao.jcvideoplayer_lib.customview.JCVideoPlayerStandard;
import imagelib.SelectPictureActivity;
import qupai.ui.RecordActivity;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import testutil.AppTestBase;

public class PublishJobsTest extends AppTestBase {

    @Before
    public void grantAndLocate() {
        Application app = RuntimeEnvironment.getApplication();
        // Without these grants the capture, picker and location steps could not proceed under
        // Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.83);
        fix.setLongitude(114.93);
        // Every post published in these tests is expected to carry exactly this latitude and
        // longitude.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void publishPictures() throws Exception {
        login("2");
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        for (int i = 0; i < 3; i++) {
            // Each file is dated 1000 ms earlier than the one before it, so p0 is the newest, p1
            // next and p2 the oldest.
            jpeg(new File(dcim, "p" + i + ".jpg"), 40, 30).setLastModified(1_000_000_000_000L - i * 1000);
        }
        SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class, new Intent().putExtra("intent_max_num", 3)
                .putExtra("noResult", true).putExtra("classify_id", "1")).setup().get();
        GridView pictures = select.findViewById(R.id.picture_grid);
        // The grid is driven by position. Positions 0 and 1 are selected here, and position 2 is
        // picked later on the second picker.
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        select.findViewById(R.id.bt_right_to).performClick();
        // The picker finishes once it starts the publish screen, and the publish screen is built
        // from that started intent.
        assertTrue(select.isFinishing());
        PushPicturesActivity push = Robolectric.buildActivity(PushPicturesActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        waitCompressed();
        GridView grid = push.findViewById(R.id.img_grid_view);
        // Two pictures are selected, yet the grid reports 3 cells.
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        // Clicking a picture cell opens a confirmation dialog. Accepting it and idling the looper
        // removes the picture, leaving 2 cells.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getCount());
        // With one picture left, the cell at position 1 starts a new picker, as the started intent
        // shows.
        grid.performItemClick(null, 1, 1);
        Intent pick = shadowOf(push).getNextStartedActivity();
        SelectPictureActivity more = Robolectric.buildActivity(SelectPictureActivity.class, pick).setup().get();
        ((GridView) more.findViewById(R.id.picture_grid)).performItemClick(null, 2, 2);
        more.findViewById(R.id.bt_right_to).performClick();
        // The second picker's result is delivered to the publish screen under the same intent it
        // was started with. After compression the grid again shows 3 cells.
        shadowOf(push).receiveResult(pick, Activity.RESULT_OK, shadowOf(more).getResultIntent());
        waitCompressed();
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) push.findViewById(R.id.push_title)).setText("江边散步");
        // The counter reads 4 after the four-character title is typed.
        assertEquals("4", ((TextView) push.findViewById(R.id.id_number_tv)).getText().toString());
        push.findViewById(R.id.bt_right_to).performClick();
        waitFor(push::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> posts = server.table("posts");
        // The sample has 25 posts, as refusedPublishing asserts, so the new post is the 26th and
        // sits at index 25.
        assertEquals(26, posts.size());
        JsonObject post = posts.get(25);
        assertEquals("江边散步", post.get("title").getAsString());
        assertEquals("1", post.get("group_id").getAsString());
        assertEquals(2, post.getAsJsonArray("images").size());
        // Two images were uploaded, and the post's second image URL equals the URL the server
        // recorded for the second uploaded file.
        assertEquals(server.table("files").get(1).get("url"), post.getAsJsonArray("images").get(1));
        assertEquals(25.83, post.get("lat").getAsDouble(), 1e-9);
        assertEquals(114.93, post.get("lng").getAsDouble(), 1e-9);
        URL list = new URL("http://127.0.0.1:" + server.port() + "/article/list?user_id=2");
        // A raw HTTP request to the list endpoint is read whole, because the \A delimiter makes
        // the stream a single token. The check confirms the new title is served back for user 2.
        assertTrue(new Scanner(list.openStream(), "UTF-8").useDelimiter("\\A").next().contains("\"title\":\"江边散步\""));
    }

    @Test
    public void publishVideo() throws Exception {
        login("2");
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, new Intent().putExtra("classify_id", "1")).setup().get();
        // RecordActivity starts a video capture intent as soon as it is set up. The test answers
        // that intent instead of running a camera.
        Intent capture = shadowOf(record).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        File video = new File(record.getCacheDir(), "v.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // Returning RESULT_OK with the file URI makes the record screen finish and start
        // PushVideoActivity with that video.
        shadowOf(record).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertTrue(record.isFinishing());
        PushVideoActivity push = Robolectric.buildActivity(PushVideoActivity.class, shadowOf(record).getNextStartedActivity()).setup().get();
        JCVideoPlayerStandard player = push.findViewById(R.id.video_png);
        // The thumbnail is generated asynchronously. Publishing waits for it, since its upload
        // becomes the post's image.
        waitFor(() -> player.thumbImageView.getDrawable() != null);

        ((EditText) push.findViewById(R.id.push_title)).setText("夜跑");
        push.findViewById(R.id.bt_right_to).performClick();
        waitFor(push::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> files = server.table("files");
        // The first stored upload is the video, and it is compared byte for byte with the local
        // file.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(files.get(0).get("path").getAsString()).toPath()));
        JsonObject post = server.table("posts").get(25);
        assertEquals(3, post.get("type").getAsInt());
        assertEquals("夜跑", post.get("title").getAsString());
        assertEquals(files.get(0).get("url"), post.get("video_url"));
        // The upload order is the video first, then the thumbnail, so files[0] feeds video_url and
        // files[1] feeds the first image.
        assertEquals(files.get(1).get("url"), post.getAsJsonArray("images").get(0));
        assertEquals(25.83, post.get("lat").getAsDouble(), 1e-9);
    }

    @Test
    public void refusedPublishing() throws Exception {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Cancelling the capture finishes the screen without starting anything, so no publish
        // screen follows.
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(record.isFinishing());
        assertNull(shadowOf(record).getNextStartedActivity());

        PushPicturesActivity pictures = Robolectric.buildActivity(PushPicturesActivity.class).setup().get();
        // With no pictures selected, publishing stops at the toast and sends nothing.
        pictures.findViewById(R.id.bt_right_to).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        // not logged in, two pictures: the first upload is refused and the loading dialog closes
        ArrayList<String> two = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            two.add(jpeg(new File(pictures.getCacheDir(), "r" + i + ".jpg"), 40, 30).getPath());
        }
        // No user is logged in here, so the server refuses the first upload.
        PushPicturesActivity refused = Robolectric.buildActivity(PushPicturesActivity.class, new Intent().putExtra("intent_selected_picture", two)).setup().get();
        waitCompressed();
        refused.findViewById(R.id.bt_right_to).performClick();
        // The loading dialog is up straight after the click, and it must be dismissed once the
        // refusal toast appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The upload workers run on threads in PushPicturesActivity's inner classes. Waiting for
        // them to end stops a late toast from that run reaching the video check after the reset
        // below.
        waitThreadsEnd(PushPicturesActivity.class);
        ShadowToast.reset();

        // not logged in: the video upload is refused and the loading dialog closes
        File file = new File(pictures.getCacheDir(), "v.mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        PushVideoActivity video = Robolectric.buildActivity(PushVideoActivity.class, new Intent()
                .putExtra("videoUrl", file.getPath()).putExtra("pngUrl", "")).setup().get();
        video.findViewById(R.id.bt_right_to).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither refused attempt created a post, so the sample count of 25 is unchanged.
        assertEquals(25, server.table("posts").size());
    }

    private static void waitCompressed() {
        // Picture preparation shows a ProgressDialog. Work is treated as done once the latest
        // dialog is that kind and no longer showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    }
}
