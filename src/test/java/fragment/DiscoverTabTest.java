/*
 * Tests the discover tab's card pager, which fetches articles page by page from the local API
 * server, opens details, reloads after filters change and guards publishing behind login.
 * openDiscover opens the tab, and findPager then fills the shared fields main, discover, pager and
 * adapter, which the checks and cardText read. findPager looks up the fragment's current view each
 * time it runs, so it must be called again whenever that view is recreated. New cards are loaded
 * by moving the pager to a later item and waiting for the adapter count to grow.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bean.AritcleListBean;

import com.bds.hys.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.LoginDialog;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.SaiXuanActivity;

import imagelib.SelectPictureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppTestBase;
import transformer.OrientedViewPager;
import transformer.adapter.FragmentListPagerAdapter;
import util.UserManager;

public class DiscoverTabTest extends AppTestBase {
    private MainActivity main;
    private View discover;
    private OrientedViewPager pager;
    private FragmentListPagerAdapter adapter;

    private void openDiscover() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_discover).performClick();
        findPager();
    }

    /** Looks up the discover tab's current pager and waits for its first page of cards. */
    private void findPager() {
        // The fragment is reached through its static instance field, which points at the tab's
        // current fragment.
        discover = RefreshPageFragment.instance.getView();
        pager = discover.findViewById(R.id.view_pager);
        adapter = (FragmentListPagerAdapter) pager.getAdapter();
        // The first page holds 10 cards, and every test starts from that state.
        waitFor(() -> adapter.getCount() == 10);
    }

    private String cardText(int id) {
        // Reads from card 0 only. Its fragment view must already exist, or getView returns null.
        return ((TextView) adapter.getItem(0).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void cardsFromServerPageOn() {
        openDiscover();
        assertEquals(Arrays.asList("1", "小红", "整理了十家老店。"),
                Arrays.asList(cardText(R.id.card_number), cardText(R.id.card_author), cardText(R.id.card_text)));
        adapter.getItem(0).getView().performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticalDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The card passes its whole article bean as a serializable extra, not only an id. Card 0's
        // bean has id 7.
        assertEquals("7", ((AritcleListBean) detail.getSerializableExtra("AritcleListBean")).getId());

        // No filter set: ages 15-27 are asked for, which leaves out the 6 posts of the user aged 35
        assertEquals(35, server.findById("users", "3").get("age").getAsInt());
        // Moving to item 5 triggers the next page. The count then equals every post except the six
        // that the age range excludes.
        pager.setCurrentItem(5, false);
        waitFor(() -> adapter.getCount() == server.table("posts").size() - 6);
        pager.setCurrentItem(10, false);
        waitFor(() -> adapter.getItem(10).getView() != null);
        // Card numbers start at 1, so the card at index 10 shows 11.
        assertEquals("11", ((TextView) adapter.getItem(10).getView().findViewById(R.id.card_number)).getText().toString());
    }

    @Test
    public void newViewStartsAgainFromFirstPage() {
        openDiscover();
        pager.setCurrentItem(5, false);
        // 19 is the filtered total: the 25 sample posts minus the six excluded ones.
        waitFor(() -> adapter.getCount() == 19);
        RefreshPageFragment tab = RefreshPageFragment.instance;
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        // Detaching and attaching with commitNow recreates the fragment's view at once. The old
        // pager and adapter references then belong to the discarded view, so findPager re-reads
        // them.
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        findPager();
        waitFor(() -> adapter.getItem(0).getView() != null);
        // The rebuilt view starts again at card number 1, not at the page reached before.
        assertEquals("1", cardText(R.id.card_number));
    }

    @Test
    public void filtersReloadMatchingPosts() {
        // The device has a fix near post 7; MainActivity stores it when the app starts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.8312);
        fix.setLongitude(114.9335);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // UserManager is a singleton, so this reference sees the values SaiXuanActivity stores
        // later.
        UserManager user = UserManager.getInstance();
        openDiscover();
        discover.findViewById(R.id.bt_left_back).performClick();
        SaiXuanActivity saiXuan = Robolectric.buildActivity(SaiXuanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((Spinner) saiXuan.findViewById(R.id.saixuan_distance)).setSelection(2);
        ((Spinner) saiXuan.findViewById(R.id.saixuan_time)).setSelection(4);
        ((Spinner) saiXuan.findViewById(R.id.saixuan_age)).setSelection(1);
        ((Spinner) saiXuan.findViewById(R.id.saixuan_sex)).setSelection(2);
        saiXuan.findViewById(R.id.bt_right_to).performClick();
        assertTrue(saiXuan.isFinishing());
        // Spinner positions 2, 4, 1 and 2 are stored in UserManager as these four strings.
        assertEquals(Arrays.asList("5km", "3天", "18-25", "1"), Arrays.asList(user.getDistance(), user.getTime(), user.getAgeRange(), user.getSex()));

        // Women aged 18-25, within 5 km, in the last 72 hours, newest first
        waitFor(() -> adapter.getCount() == 4);
        List<String> ids = new ArrayList<>();
        // Ids come from each card fragment's arguments, which do not depend on the card's view
        // having been created.
        for (int i = 0; i < 4; i++) ids.add(((AritcleListBean) adapter.getItem(i).getArguments().getSerializable("article")).getId());
        assertEquals(Arrays.asList("7", "19", "8", "20"), ids);
    }

    @Test
    public void publishAsksLoginThenOffersPictureOrVideo() {
        openDiscover();
        // The publish choices carry the square group id from the app config, which loads
        // asynchronously, so the click waits for it.
        waitFor(() -> AppContext.getInstance().getAppConfigBean().getSquare_group_id() != null);
        discover.findViewById(R.id.bt_right_to).performClick();
        // While logged out, the publish button shows a LoginDialog rather than the choice dialog.
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        TextView name = main.findViewById(R.id.mine_name);
        // The name on the mine tab changes once the login reply has been applied.
        waitFor(() -> "小明".equals(name.getText().toString()));

        discover.findViewById(R.id.bt_right_to).performClick();
        // Each click on publish opens a new dialog, so the latest dialog is looked up again before
        // each choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.selection_picture).performClick();
        Intent picture = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), picture.getComponent().getClassName());
        assertTrue(picture.getBooleanExtra("noResult", false));
        assertEquals(3, picture.getIntExtra("intent_max_num", 0));
        assertEquals("1", picture.getStringExtra("classify_id"));

        discover.findViewById(R.id.bt_right_to).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selection_video).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        // The video choice is checked by class name, and it passes the same classify id as the
        // picture choice.
        assertEquals("qupai.ui.RecordActivity", video.getComponent().getClassName());
        assertEquals("1", video.getStringExtra("classify_id"));
    }
}
