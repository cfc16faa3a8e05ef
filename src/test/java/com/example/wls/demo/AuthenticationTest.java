/*
 * Exercises the real-name verification screen under Robolectric. open() logs in as user 1, reaches
 * AuthenticationActivity through the mine tab's entry and presses the start button. fill() and
 * pick() then set the three text fields and route each ID photo through the real
 * SelectPictureActivity back into the screen. Submits are repeated until the photo check stops
 * showing its toast, and the test server's files and verifications tables are read afterwards. The
 * @Before step must run first, since pick() matches grid items against the DCIM files it creates.
 */
package com.example.wls.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bds.hys.app.R;
import com.google.gson.JsonObject;

import imagelib.SelectPictureActivity;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.AppTestBase;

public class AuthenticationTest extends AppTestBase {
    /**
     * Written fresh before each test with different widths, 60 and 30, so verifyRealName can tell
     * from the stored uploads which one became the front and which the back.
     */
    private File front, back;

    @Before
    public void photos() throws Exception {
        // Camera and storage permissions are granted up front, before any picker is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // The DCIM directory has to exist before the two JPEG files can be created inside it; the
        // result of mkdirs is ignored, so an existing directory is fine.
        dcim.mkdirs();
        front = jpeg(new File(dcim, "front.jpg"), 60, 40);
        back = jpeg(new File(dcim, "back.jpg"), 30, 50);
    }

    /** Logs in, opens 实名认证 from the mine tab and presses 开始认证. */
    private AuthenticationActivity open() {
        login("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup entries = main.findViewById(R.id.mine_entries);
        // Every child of the entries group is cast to TextView, so a child of another type would
        // throw; only the child whose text equals the verification label is clicked.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if ("实名认证".equals(((TextView) entries.getChildAt(i)).getText().toString())) entries.getChildAt(i).performClick();
        }
        // The click does not launch the screen under Robolectric; it only records the intent,
        // which is taken here and then used to build the activity with the same extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("0", next.getStringExtra("status"));
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, next).setup().get();
        // After this press the intro panel is hidden and the form scroll view is shown, as
        // verifyRealName asserts.
        auth.findViewById(R.id.open_ok).performClick();
        return auth;
    }

    /**
     * All three fields are written on each call, so a call replaces whatever an earlier call left,
     * which checksRunInOrderAndSendNothing relies on when it blanks a single field.
     */
    private static void fill(Activity a, String name, String idCard, String phone) {
        ((EditText) a.findViewById(R.id.auth_f_name)).setText(name);
        ((EditText) a.findViewById(R.id.auth_f_idc)).setText(idCard);
        ((EditText) a.findViewById(R.id.auth_f_phone)).setText(phone);
    }

    /** Picks the photo in the real picker and hands its result back. */
    private static void pick(AuthenticationActivity auth, int side, File photo) {
        // side is the id of the front or back photo tile; clicking it records the picker intent
        // taken on the next line.
        auth.findViewById(side).performClick();
        Intent request = shadowOf(auth).getNextStartedActivity();
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, request).setup().get();
        GridView grid = picker.findViewById(R.id.picture_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            // The grid is scanned for the item whose absolute path equals the photo's; if none
            // matches, nothing is selected and the picker returns without it.
            if (photo.getAbsolutePath().equals(((File) grid.getItemAtPosition(i)).getAbsolutePath())) grid.performItemClick(null, i, i);
        }
        picker.findViewById(R.id.bt_right_to).performClick();
        // The picker's result code and intent are delivered back through the original request
        // intent, so the screen sees the same request it started.
        shadowOf(auth).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Submits until the toast is no longer the given one (the photo's compression has ended). */
    private static void submitUntilNot(Activity a, String toast) {
        waitFor(() -> {
            // Clearing toasts first means the check below sees only what this click produced; if
            // the click shows no toast the latest text is null, which counts as different and ends
            // the wait.
            ShadowToast.reset();
            // Each evaluation of the condition clicks submit again, so the click that finally gets
            // past the photo check is also the one that moves on to the next check or submits.
            a.findViewById(R.id.submit).performClick();
            return !toast.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private static void assertToast(Activity a, String toast) {
        // The toast is not reset before this click, so a click that shows no toast would leave the
        // previous text in place.
        a.findViewById(R.id.submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifyRealName() throws Exception {
        final AuthenticationActivity auth = open();
        final TextView name = auth.findViewById(R.id.auth_name);
        // The page is filled only after the logged-in user's profile name has been loaded into the
        // header.
        waitFor(() -> "小明".equals(name.getText().toString()));
        assertEquals(View.GONE, auth.findViewById(R.id.open_linear).getVisibility());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.scrollview).getVisibility());
        fill(auth, "张三", "360702199001011234", "13912345678");
        pick(auth, R.id.auth_f_id_top_linear, front);
        // The first submits keep hitting the missing-front toast until the front photo is ready;
        // the click that passes stops at the next check.
        submitUntilNot(auth, "请上传证件正面");
        pick(auth, R.id.auth_f_id_bot_linear, back);
        // With both photos present, the click that gets past the back-photo check is the one that
        // submits, so exactly one verification request is expected.
        submitUntilNot(auth, "请上传证件反面");
        waitFor(auth::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功，请等待审核！"));
        // Background threads started by the screen must end before the server tables are read, or
        // the upload rows might still be missing.
        waitThreadsEnd(AuthenticationActivity.class);

        List<JsonObject> files = server.table("files"), requests = server.table("verifications");
        assertEquals(2, files.size());
        // Row 0 is 60 wide and row 1 is 30 wide, which ties the first stored file to the front
        // photo and the second to the back.
        assertEquals(60, ImageIO.read(new File(files.get(0).get("path").getAsString())).getWidth());
        assertEquals(30, ImageIO.read(new File(files.get(1).get("path").getAsString())).getWidth());
        assertEquals(1, requests.size());
        JsonObject r = requests.get(0);
        for (String kv : new String[]{"status=pending", "user_id=1", "name=张三", "id_card=360702199001011234", "phone=13912345678"}) {
            // Each "key=value" pair is split on "=" and rebuilt from the row's field, so for
            // "user_id=1" the row must hold "1" under user_id, and a mismatch prints both full
            // pairs.
            assertEquals(kv, kv.split("=")[0] + "=" + r.get(kv.split("=")[0]).getAsString());
        }
        // The request points to the uploaded files by their ids: front_aid to row 0, back_aid to
        // row 1.
        assertEquals(files.get(0).get("id").getAsString(), r.get("front_aid").getAsString());
        assertEquals(files.get(1).get("id").getAsString(), r.get("back_aid").getAsString());
    }

    @Test
    public void checksRunInOrderAndSendNothing() {
        AuthenticationActivity auth = open();
        // A name of a single space is rejected like an empty one, and it is the first check even
        // though the other fields are empty too.
        fill(auth, " ", "", "");
        assertToast(auth, "请填写真实姓名");
        fill(auth, "张三", " ", "");
        assertToast(auth, "请填写身份证号");
        fill(auth, "张三", "360702199001011234", "");
        assertToast(auth, "请填写电话号码");
        fill(auth, "张三", "360702199001011234", "13912345678");
        // With all three text fields filled, the next check is the front photo, before any photo
        // has been picked.
        assertToast(auth, "请上传证件正面");
        pick(auth, R.id.auth_f_id_top_linear, front);
        submitUntilNot(auth, "请上传证件正面");
        // Once the front photo is accepted, the toast that ended the loop must be the back-photo
        // one.
        assertEquals("请上传证件反面", ShadowToast.getTextOfLatestToast());
        // Blanking the name after a photo is picked brings back the first check, so the text
        // fields are validated before the photos on every submit.
        fill(auth, "", "360702199001011234", "13912345678");
        assertToast(auth, "请填写真实姓名");
        // None of the failed submits reached the server: no file was uploaded and no verification
        // row was created.
        assertTrue(server.table("files").isEmpty());
        assertTrue(server.table("verifications").isEmpty());
    }
}
