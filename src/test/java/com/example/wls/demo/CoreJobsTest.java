/*
 * Covers two flows under Robolectric: logging in from the mine tab's login dialog and reporting an
 * article from its detail screen. The login dialog is driven through an empty password, a wrong
 * one and the right one, after which UserManager, AppContext and the mine tab must all reflect
 * user 1. The report flow goes from ArticalDetailActivity to ReportActivity through the recorded
 * intent and checks the row written to the server's reports table.
 */
package com.example.wls.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bds.hys.app.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testutil.AppTestBase;
import util.UserManager;

public class CoreJobsTest extends AppTestBase {

    @Test
    public void logInFromMineTab() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View loginEntry = main.findViewById(R.id.mine_login);
        // While logged out, the mine tab shows its login entry.
        assertEquals(View.VISIBLE, loginEntry.getVisibility());
        loginEntry.performClick();
        final LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_phone)).setText("13800000001");
        dialog.findViewById(R.id.login_btn).performClick();
        // An empty password is rejected at once, without a request, since the toast is checked
        // without waiting.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.login_password)).setText("654321");
        dialog.findViewById(R.id.login_btn).performClick();
        // A wrong password gets its toast from the server's reply, so this waits; the user stays
        // logged out.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin());

        ((EditText) dialog.findViewById(R.id.login_password)).setText("123456");
        dialog.findViewById(R.id.login_btn).performClick();
        final TextView name = main.findViewById(R.id.mine_name);
        // After a successful login the mine tab shows the user's name once the profile has loaded.
        waitFor(() -> "小明".equals(name.getText().toString()));
        assertFalse(dialog.isShowing());
        assertEquals("1", UserManager.getInstance().getUserId());
        assertEquals("小明", AppContext.getInstance().getPersonBeen().getUsername());
        // With a user logged in, the login entry is hidden.
        assertEquals(View.GONE, loginEntry.getVisibility());
    }

    @Test
    public void reportAnArticle() {
        final ArticalDetailActivity detail = Robolectric.buildActivity(ArticalDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        final TextView content = detail.findViewById(R.id.detail_content);
        // The detail screen fills its content asynchronously, so this waits for any text first.
        waitFor(() -> content.getText().length() > 0);
        assertEquals("石窟很壮观，山路也不难走。", content.getText().toString());
        assertEquals("小明", ((TextView) detail.findViewById(R.id.detail_author)).getText().toString());

        detail.findViewById(R.id.bt_right_to).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        final ReportActivity report = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
        report.findViewById(R.id.bt_right_to).performClick();
        // With no box checked, the report is refused locally, with a toast and no request.
        assertEquals("请选择举报内容", ShadowToast.getTextOfLatestToast());

        ((CheckBox) report.findViewById(R.id.report_item2)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.report_item5)).setChecked(true);
        // The reason is stored as the checked items' labels joined by "|", in checkbox order, and
        // thread_id is the article id "1" passed to the detail screen.
        report.findViewById(R.id.bt_right_to).performClick();
        // The report screen finishes itself after the server accepts the report.
        waitFor(report::isFinishing);
        List<JsonObject> reports = server.table("reports");
        assertEquals(1, reports.size());
        assertEquals("1", reports.get(0).get("thread_id").getAsString());
        assertEquals("政治敏感|造谣传谣", reports.get(0).get("reason").getAsString());
        assertTrue(ShadowToast.showedToast("举报成功"));
    }
}
