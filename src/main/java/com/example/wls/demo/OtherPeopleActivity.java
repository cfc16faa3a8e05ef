/*
 * Shows another user's profile: a header with avatar, name, signature, follow and fan counts and a
 * sex icon, above a paged list of that user's articles. DownLoadData starts two independent
 * requests, the profile and article page 1, and their callbacks fill the header and the list the
 * adapter shares. Scrolling to the bottom asks for the next page and pull-to-refresh restarts at
 * page 1; the scroll listener, onRefresh and the article callback coordinate through the page and
 * isRefreshing fields. The follow button and the share dialog both flip isFollow and follow_count
 * and set a result Intent for the calling screen. Scrolling also fades in the title bar from the
 * header's offset.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapter.AritcleListAdapter;

import base.Analytics;
import base.BaseTitleActivity;

import bean.AritcleListBean;
import bean.OtherPersonBeen;

import dialog.ShareDialog;

import chat.ui.ChatActivity;

import com.bds.hys.app.R;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;
import com.umeng.socialize.UMShareAPI;

import fragment.MineFragment;

import httputils.callback.JsonCallback;

import httputils.request.HttpRequest;

import imagelib.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConstants;
import util.DensityUtils;
import util.ToastUtils;
import util.UserManager;
import util.recyclerUtils.SwipeRefreshHelper;

public class OtherPeopleActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener, ShareDialog.ShareListener, LoginDialog.LoginListener, SwipeRefreshHelper.RefreshListener {
    private static final String TAG = "print";

    private ListView mListView;
    /**
     * The one list instance is handed to the adapter at construction and again through setData, so
     * clearing or appending here changes what the list view shows.
     */
    private List<AritcleListBean> list;
    private AritcleListAdapter adapter;

    private ImageView mImageHeade;
    private TextView nickName, signname;
    private TextView mButtonAt;
    private TextView mButtonRe;


    private OtherPersonBeen otherPersonBeen;
    /**
     * isFollow is 0 when the current user does not follow this user, otherwise followed.
     * follow_count starts from this user's fan count and moves by one on each follow toggle before
     * being returned in the result.
     */
    private int isFollow, follow_count;
    private View footerView, headerView;
    private String userId;
    /**
     * Number of the last requested article page. It goes up before each bottom-scroll request and
     * back down when that request fails or returns nothing, so the same page is asked for again.
     */
    private int page = 1;
    private TextView mTextViewAttention, mTextViewFans;
    private View statusBar1, viewColorChange;
    private int statusBarHeight;
    private TextView title_view;
    private LinearLayout linshow;
    private LinearLayout loading_layout;
    private boolean isFrist;
    private ImageView id_sex;
    /**
     * Both come from intent extras and only decide which result code the follow callbacks set.
     */
    private boolean isFans = false, attion = false;
    /**
     * True while a next-page request is in flight; it blocks both further bottom loads and
     * pull-to-refresh until a callback clears it.
     */
    private boolean isRefreshing = false;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Header height cached by getScrollY while the header is on screen, so the offset can still be
     * computed once it has scrolled away; it stays 0 until then.
     */
    private int headerHeight;
    private LinearLayout head_linear;

    @Override
    protected int getViewResid() {
        return R.layout.activity_other_people;
    }

    @Override
    protected void init() {
        statusBarHeight = AppContext.getStatusBarHeight(this);
        headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.home_layout, null);
        footerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footerview, null);
        // The footer gets a fixed 60dp row height; AbsListView.LayoutParams is the type a ListView
        // expects for its child rows.
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 60)));
        viewColorChange = findViewById(R.id.view_color_change);
        viewColorChange.setAlpha(0);
        statusBar1 = findViewById(R.id.statusBar1);
        ViewGroup.LayoutParams statusBarParams = statusBar1.getLayoutParams();
        // The status bar spacer is 13dp shorter than the real status bar, while the fading
        // background below covers the status bar plus a 50dp title area and starts fully
        // transparent.
        statusBarParams.height = statusBarHeight - DensityUtils.dip2px(this, 13);
        statusBar1.setLayoutParams(statusBarParams);
        ViewGroup.LayoutParams colorChangeParams = viewColorChange.getLayoutParams();
        colorChangeParams.height = statusBarHeight + DensityUtils.dip2px(this, 50);
        viewColorChange.setLayoutParams(colorChangeParams);
        isFans = getIntent().getBooleanExtra("isFans", false);
        attion = getIntent().getBooleanExtra("attion", false);
        list = new ArrayList<>();

        mButtonAt = (TextView) findViewById(R.id.btn_attention);
        mButtonRe = (TextView) findViewById(R.id.btn_report);
        ((ImageView) findViewById(R.id.bt_left_img)).setImageResource(R.drawable.icon_fanhui);
        ((ImageView) findViewById(R.id.bt_right_img)).setImageResource(R.drawable.share);
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        head_linear = (LinearLayout) findViewById(R.id.head_linear);
        linshow = (LinearLayout) findViewById(R.id.line_show);
        title_view = (TextView) findViewById(R.id.title_view);
        mListView = (ListView) findViewById(R.id.recyclerView);
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        mListView.addHeaderView(headerView);
        mListView.setOnItemClickListener(this);
        adapter = new AritcleListAdapter(this, list);
        mListView.setAdapter(adapter);
        loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
        id_sex = (ImageView) headerView.findViewById(R.id.id_sex);
        mTextViewAttention = (TextView) headerView.findViewById(R.id.attentionNum);
        mTextViewFans = (TextView) headerView.findViewById(R.id.fansNum);
        mImageHeade = (ImageView) headerView.findViewById(R.id.image_head);
        nickName = (TextView) headerView.findViewById(R.id.nickname);
        signname = (TextView) headerView.findViewById(R.id.signname);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // The helper gets this activity as its RefreshListener, so pull gestures end up in
        // onRefresh.
        new SwipeRefreshHelper(refreshLayout, this);
        initEvents();

        // On devices with a navigation bar under 90 px tall, the bottom button bar and the list
        // are raised by that height so they are not covered.
        if (AppContext.checkDeviceHasNavigationBar(this) && AppContext.getNavigationBarHeight(this) < 90) {
            RelativeLayout.LayoutParams lineShowParams = (RelativeLayout.LayoutParams) linshow.getLayoutParams();
            lineShowParams.bottomMargin = AppContext.getNavigationBarHeight(this);
            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            listParams.bottomMargin = AppContext.getNavigationBarHeight(this);
        }

    }

    @Override
    protected void DownLoadData() {
        // userId comes from the launching intent and is the key for the profile, article and
        // follow requests.
        userId = getIntent().getStringExtra("id");
        isFollow = getIntent().getIntExtra("isFollow", 0);
        getOtherHome();
        getArtcleList();
        // The default avatar shows until the profile response replaces it.
        mImageHeade.setImageResource(R.drawable.head_icon);
    }


    private void getOtherHome() {
        HttpParams params = new HttpParams();
        params.put("user_id", userId);
        HttpRequest httpRequest = new HttpRequest(ApiConstants.ApiUrls.OTHER_HOME);
        httpRequest.execute(params, new OtherPersonCallback<>(OtherPersonBeen.class), false);
    }

    private void getArtcleList() {
        HttpParams params = new HttpParams();
        params.put("user_id", userId);
        params.put("page", String.valueOf(page));
        HttpRequest httpRequest = new HttpRequest(ApiConstants.ApiUrls.ARTICLE_LIST);
        // The anonymous TypeToken subclass keeps the generic type List<AritcleListBean>, so
        // JsonCallback can parse the response as a list rather than a single object.
        httpRequest.execute(params, new ArticleListCallback<>(new TypeToken<List<AritcleListBean>>() {
        }.getType()), false);
    }

    /**
     * 各种点击事件
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back: {
                finish();
            }
            break;
            case R.id.bt_right_to: {
                // The share content is built from the loaded profile, so nothing happens before
                // the profile response arrives.
                if (otherPersonBeen != null) {
                    ShareDialog shareDialog = new ShareDialog(this, R.style.no_frame_dialog, isFollow, 3);
                    shareDialog.setUserId(userId);
                    shareDialog.setType("2");
                    shareDialog.setShareContent(otherPersonBeen.getShareUserInfo(), "《" + otherPersonBeen.getUsername() + "》的主页", otherPersonBeen.getAvatar(), "来自" + getString(R.string.app_name) + "用户", "");
                    shareDialog.setShareListener(this);
                }
            }
            break;
            case R.id.btn_attention: {
                // Following requires a signed-in user; otherwise a login dialog opens with this
                // activity as its listener.
                if (UserManager.getInstance().isLogin()) {
                    follow();
                } else {
                    new LoginDialog(this, R.style.Dialog_Fullscreen).setLoginListener(this);
                }
            }
            break;
            case R.id.btn_report: {
                if (UserManager.getInstance().isLogin()) {
                    // The chat screen takes the other user's name and avatar from the loaded
                    // profile, along with the current user's avatar, so nothing happens before the
                    // profile response arrives.
                    if (otherPersonBeen != null) {
                        startActivity(new Intent(this, ChatActivity.class).putExtra("userId", userId).putExtra("userName", otherPersonBeen.getUsername()).putExtra("userLogo", otherPersonBeen.getAvatar()).putExtra("myLogo", AppContext.getInstance().personBeen.getAvatar()));
                    }
                } else {
                    new LoginDialog(this, R.style.Dialog_Fullscreen).setLoginListener(this);
                }
            }
            break;
        }
    }

    @Override
    public void setOnShare(int isFollow) {
        if (isFollow == 0) {
            mButtonAt.setText("关注");
            follow_count--;
        } else {
            mButtonAt.setText("已关注");
            follow_count++;
        }
        this.isFollow = isFollow;
        Intent intent = new Intent();
        intent.putExtra("isFollow", this.isFollow);
        intent.putExtra("follow_count", follow_count);
        setResult(124, intent);
        if (attion) {
            setResult(AttentionActivity.REQUEST_CODE_FOLLOW, new Intent().putExtra("follow", true));
        }
    }


    @Override
    public void onShareOk() {
    }

    @Override
    public void onSuccess() {
        // After a login, the mine screen is refreshed through its static instance when one exists.
        if (MineFragment.instance != null) {
            MineFragment.instance.refresh();
        }
    }

    private class OtherPersonCallback<T> extends JsonCallback<T> {
        public OtherPersonCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            loading_layout.setVisibility(View.GONE);
            // The profile error path also clears isRefreshing, which releases the bottom-scroll
            // guard.
            isRefreshing = false;
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            loading_layout.setVisibility(View.GONE);
            otherPersonBeen = (OtherPersonBeen) data;

            // Both fields are parsed with Integer.parseInt, so a non-numeric value throws
            // NumberFormatException here. follow_count is seeded from the fan count, not from the
            // follow count.
            isFollow = Integer.parseInt(otherPersonBeen.getFollow_state());
            follow_count = Integer.parseInt(otherPersonBeen.getFans_num());
            mTextViewAttention.setText("关注 " + otherPersonBeen.getFollow_num());
            mTextViewFans.setText("粉丝 " + otherPersonBeen.getFans_num());

            ImageLoader.display(AppContext.getInstance(), otherPersonBeen.getAvatar(), mImageHeade, R.drawable.head_icon);


            String nickname = otherPersonBeen.getUsername();
            // An empty user name falls back to a generated label; for example, id 42 gives "用户42"
            // in both the header and the title bar.
            if (TextUtils.isEmpty(nickname)) {
                nickname = "用户" + otherPersonBeen.getId();
            }
            nickName.setText(nickname);
            title_view.setText(nickname);

            if (TextUtils.isEmpty(otherPersonBeen.getDescribe())) {
                signname.setText(getResources().getString(R.string.no_desc));
            } else {
                signname.setText(otherPersonBeen.getDescribe());
            }
            // Follow state "0" shows the follow label; any other value shows the already-followed
            // label.
            if (otherPersonBeen.getFollow_state().equals("0")) {
                mButtonAt.setText("关注");
            } else {
                mButtonAt.setText("已关注");
            }

            // Sex "0" picks the male icon, any other non-empty value the other icon, and an empty
            // value leaves the layout's default image.
            if (!TextUtils.isEmpty(otherPersonBeen.getSex())) {
                if (otherPersonBeen.getSex().equals("0")) {
                    id_sex.setImageResource(R.drawable.man);
                } else {
                    id_sex.setImageResource(R.drawable.weman);
                }
            }
        }
    }

    private class ArticleListCallback<T> extends JsonCallback<T> {
        public ArticleListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // A failed page is asked for again by the next scroll to the bottom.
            isRefreshing = false;
            if (page > 1) {
                page--;
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            isRefreshing = false;
            if (isFrist) {
                mListView.addFooterView(footerView);
                isFrist = false;
            }
            // Page 1 replaces the list contents; later pages are appended.
            if (page == 1) {
                list.clear();
            }
            List<AritcleListBean> pageItems = (List<AritcleListBean>) data;
            // A page with fewer than 10 items counts as the last one and the footer is removed.
            // For example, page 3 with 4 items removes the footer and appends the 4 items. An
            // empty page also rolls page back by one.
            if (pageItems.size() < 10) {
                mListView.removeFooterView(footerView);
            }
            if (pageItems.size() == 0) {
                page--;
                mListView.removeFooterView(footerView);
            }
            list.addAll(pageItems);
            // The same list instance goes back to the adapter so it redraws with the merged rows.
            adapter.setData(list);
        }
    }

    /**
     * The same endpoint serves both follow and unfollow; the callback picks the direction from the
     * current isFollow.
     */
    private void follow() {
        HttpParams params = new HttpParams();
        params.put("follow_id", userId);
        HttpRequest httpRequest = new HttpRequest(ApiConstants.ApiUrls.FOLLOW);
        httpRequest.execute(params, new FollowCallback<>(String.class), false);
    }

    private class FollowCallback<T> extends JsonCallback<T> {
        public FollowCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.show(AppContext.getInstance(), getMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            ToastUtils.show(AppContext.getInstance(), getMessage());
            Intent intent = new Intent();
            // The local state flips only after the server succeeds: from 0 it becomes 1 and the
            // count goes up; otherwise it becomes 0 and the count goes down.
            if (isFollow == 0) {
                isFollow = 1;
                follow_count++;
                mButtonAt.setText("已关注");
            } else {
                isFollow = 0;
                follow_count--;
                mButtonAt.setText("关注");
            }
            // One Intent collects all extras. isFans overrides an earlier attention result with
            // REQUEST_CODE_FANS. Otherwise result 124 is set last and replaces the attention
            // result, so the caller sees 124 with isFollow and follow_count.
            if (attion) {
                setResult(AttentionActivity.REQUEST_CODE_FOLLOW, intent.putExtra("follow", true));
            }
            if (isFans) {
                setResult(FansActivity.REQUEST_CODE_FANS, intent.putExtra("fans", true));
            } else {
                Log.d(TAG, "onResponse: " + isFollow + "---" + follow_count);
                intent.putExtra("isFollow", isFollow);
                intent.putExtra("follow_count", follow_count);
                setResult(124, intent);
            }

        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
        // Positions past list.size() belong to the footer and are ignored.
        if (position != 0 && position <= list.size()) {
            // Position 0 is the header view added in init, so adapter rows are shifted by one. The
            // loading footer comes after the last row.
            AritcleListBean aritcleListBean = list.get(position - 1);
            Intent intent = new Intent();
            intent.setClass(OtherPeopleActivity.this, ArticalDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("AritcleListBean", aritcleListBean);
            intent.putExtras(bundle);
            startActivity(intent);

            // Each opened article is also reported to analytics with its id and sketch text.
            HashMap<String, String> map = new HashMap<>();
            map.put("articleId", aritcleListBean.getId());
            map.put("articleName", aritcleListBean.getSketch());
            Analytics.onEvent(this, "ArticleView", map);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the sharing SDK so share flows started from this screen can
        // finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void initEvents() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The count includes the header and footer, so this only fires when the
                        // last row, usually the footer, is visible.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // No page load starts while a pull-to-refresh is in progress.
                            if (!refreshLayout.isRefreshing()) {
                                //当得到数据后才可以再次刷新
                                if (!isRefreshing) {
                                    isRefreshing = true;
                                    page = page + 1;
                                    getArtcleList();
                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The fade distance is the header height minus the status bar and head_linear
                // heights. For example, header 600, status bar 60 and head_linear 140 give 400; a
                // scroll of 100 sets alpha 0.25, and 400 or more makes the bar fully opaque.
                if (getScrollY() >= headerView.getHeight() - statusBarHeight - head_linear.getHeight()) {
                    viewColorChange.setAlpha(1);
                    title_view.setAlpha(1);
                } else {
                    viewColorChange.setAlpha((float) getScrollY() / (headerView.getHeight() - statusBarHeight - head_linear.getHeight()));
                    title_view.setAlpha((float) getScrollY() / (headerView.getHeight() - statusBarHeight - head_linear.getHeight()));
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // While a next-page load is pending the refresh is ignored. This path does not set
        // isRefreshing itself.
        if (!isRefreshing) {
            // Restarts paging from the first page. The footer is re-added if the last-page check
            // removed it.
            page = 1;
            getArtcleList();
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(footerView);
            }
        }
    }

    /**
     * Estimates how far the list has scrolled from the top, assuming every row below the header is
     * as tall as the first visible child.
     */
    private int getScrollY() {
        int height = 0;
        View firstChild = mListView.getChildAt(0);
        if (firstChild == null) {
            return 0;
        }

        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        if (firstVisiblePosition == 0) {
            // The header height is cached only while the header is the first visible child.
            headerHeight = mListView.getChildAt(0).getHeight();
        }
        int top = firstChild.getTop();

        // For the header row this is just the amount scrolled off its top; for example, top -150
        // gives 150.
        height = -top + firstVisiblePosition * firstChild.getHeight();
        if (firstVisiblePosition > 0) {
            // Past the header it adds the cached header height and the rows above; for example,
            // position 3, top -20, header 600 and rows of 200 give 20 + 600 + 2 * 200 = 1020.
            height = -top + headerHeight + (firstVisiblePosition - 1) * firstChild.getHeight();
        }
        return height;
    }
}
