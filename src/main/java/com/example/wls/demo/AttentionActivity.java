/*
 * Shows the current user's paged list of followed users, with pull-to-refresh, load-more, unfollow
 * per row and a jump to each user's profile. init wires the views, the adapter and the refresh
 * helper. DownLoadData then sets the title, requests the first page and registers this activity as
 * the adapter listener. Every load, whether first, refresh, load-more or a return from the profile
 * screen, goes through loadData with the shared pageIndex. AttentionListCallback clears the list
 * only when pageIndex is 1 and otherwise appends. Unfollow keeps the row index in selectedPosition
 * until DeleteCallback removes that row.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.AttentionAdapter;

import base.BaseActivity;

import bean.AttentionBean;

import com.bds.hys.app.R;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConstants;
import util.UserManager;
import util.recyclerUtils.DividerItemDecoration;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.SwipeRefreshHelper;

/**
 * 我的关注
 */

public class AttentionActivity extends BaseActivity implements
        AttentionAdapter.AttentionAdapterListener, MyRecyclerView.LoadMoreListener, SwipeRefreshHelper.RefreshListener {

    private static final String TAG = "print";
    private MyRecyclerView recyclerView;
    private LinearLayout loadingLayout;
    private LinearLayout contentNull;
    private AttentionAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    public TextView titleView;
    /**
     * The one list instance shared with the adapter: refills and appends change it in place and
     * then hand it to the adapter again.
     */
    private List<AttentionBean> attentionList;
    /**
     * Index of the row whose cancel was confirmed last, or -1 before any was confirmed.
     * DeleteCallback removes the row at this index when the server confirms.
     */
    private int selectedPosition = -1;
    /**
     * Sent as "page" with each request. onRefresh and a follow result reset it to 1, and
     * onLoadMore increments it.
     */
    private int pageIndex = 1;//页码
    /**
     * Request code for the profile screen; onActivityResult reacts only to results carrying it.
     */
    public static int REQUEST_CODE_FOLLOW = 0x138;


    @Override
    protected int getViewResid() {
        return R.layout.activity_attention_layout;
    }

    @Override
    protected void init() {

        attentionList = new ArrayList<>();

        contentNull = (LinearLayout) findViewById(R.id.content_null);
        contentNull.setVisibility(View.GONE);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        recyclerView = (MyRecyclerView) findViewById(R.id.attention_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));//添加item分隔线

        adapter = new AttentionAdapter(this, attentionList);
        recyclerView.setAdapter(adapter);
        // Registers this activity as the load-more listener, so reaching the end of the list calls
        // onLoadMore.
        recyclerView.setLoadingData(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // The helper is not kept in a field; it is built with this activity as its
        // RefreshListener, which receives onRefresh.
        new SwipeRefreshHelper(refreshLayout, this);
        findViewById(R.id.button_id).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title_view);
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);

        // The margin is set only when a navigation bar exists and its height is under 90: a height
        // of 72 gives a bottom margin of 72, while 96 leaves the layout's margin unchanged.
        if (AppContext.checkDeviceHasNavigationBar(this)) {
            if (AppContext.getNavigationBarHeight(this) < 90)//当前版本是否需要适配虚拟按键，以及适配高度
                ((FrameLayout.LayoutParams) recyclerView.getLayoutParams()).bottomMargin = AppContext.getNavigationBarHeight(this);//设置对应的bottomMargin
        }

    }

    @Override
    protected void DownLoadData() {
        titleView.setText("我的关注");
        loadData();
        // The adapter calls showCancelDialog and openOtherPeople through this listener.
        adapter.setListener(this);
    }

    /**
     * Click handler bound from the layout; every view that uses it closes the screen.
     */
    public void btnClick(View view) {
        finish();
    }

    /**
     * 获取我的关注列表
     */
    public void loadData() {

        HttpParams params = new HttpParams();
        params.put("user_id", UserManager.getInstance().getUserId());//用户id
        params.put("page", String.valueOf(pageIndex));//当前页

        HttpRequest request = new HttpRequest(ApiConstants.ApiUrls.MY_ATTENTION_LIST);
        // The type token keeps the generic element type, so the callback receives a
        // List<AttentionBean> and not raw maps.
        Type type = new TypeToken<List<AttentionBean>>() {
        }.getType();
        request.execute(params, new AttentionListCallback(type), false);

    }

    /**
     * 关注列表回调
     *
     * @param <T>
     */
    private class AttentionListCallback<T> extends JsonCallback<T> {

        public AttentionListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            loadingLayout.setVisibility(View.GONE);
            // Only code 400 shows the server message and the empty view. Any other failure just
            // hides the loading indicator and leaves the current rows as they are.
            if (getCode() == 400) {
                Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
                contentNull.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            loadingLayout.setVisibility(View.GONE);

            // Page 1 replaces the list and later pages append: 10 rows from page 1 plus 10 from
            // page 2 give 20 rows.
            if (pageIndex == 1) {
                attentionList.clear();
            }

            List<AttentionBean> listtemp = (List<AttentionBean>) t;
            attentionList.addAll(listtemp);

            // The empty view is decided on the whole list, not the page just received, so an empty
            // later page keeps the loaded rows visible.
            if (attentionList.size() == 0) {
                contentNull.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                contentNull.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            adapter.setData(attentionList);
            adapter.notifyDataSetChanged();

        }
    }


    /**
     * 取消关注的弹框
     *
     * @param position
     * @param view
     */
    @Override
    public void showCancelDialog(final int position, final TextView view) {
        // The row is looked up only when "是" is tapped, so position must still name the same row
        // at that moment.
        new AlertDialog.Builder(this)
                .setTitle("确定取消关注?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored on confirming so DeleteCallback, which runs after the request
                        // returns, knows which row to drop.
                        selectedPosition = position;
                        cancelFollow(attentionList.get(position).getId());//id= 是关注人的id，如：A关注了B，那么这个id=B的id
                        Log.d(TAG, "onClick: " + attentionList.toString());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 跳转其他人主页
     *
     * @param position
     */
    @Override
    public void openOtherPeople(int position) {
        // The "attion" flag is sent as true, since every row here is a user already followed.
        startActivityForResult(new Intent(this, OtherPeopleActivity.class)
                .putExtra("id", attentionList.get(position).getId())//id= 是关注人的id，如：A关注了B，那么这个id=B的id
                .putExtra("attion", true), REQUEST_CODE_FOLLOW);
    }


    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // While a pull-refresh is running, load-more does nothing, so pageIndex is not advanced
        // past the page-1 reload.
        if (refreshLayout.isRefreshing()) {
            // 如果SwipeRefreshLayout处于刷新状态禁止上拉加载
        } else {
            pageIndex++;
            loadData();
        }
    }

    private void cancelFollow(String follow_id) {

        HttpParams params = new HttpParams();
        params.put("follow_id", follow_id);

        HttpRequest request = new HttpRequest(ApiConstants.ApiUrls.CANCEL_ATTENTION);
        // The reply is read as a plain String and its content is not used: any successful response
        // counts as done.
        request.execute(params, new DeleteCallback(String.class), false);

    }

    private class DeleteCallback<T> extends JsonCallback<T> {

        public DeleteCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Removes by index, then redraws the whole adapter. No onError is overridden, so a
            // failed unfollow leaves the row in place.
            attentionList.remove(selectedPosition);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing "follow" extra counts as true. The reload starts again from page 1, which
        // replaces the list.
        if (data != null && requestCode == REQUEST_CODE_FOLLOW) {
            boolean isAttion = data.getBooleanExtra("follow", true);//用户是否关注
            if (isAttion) {
                pageIndex = 1;
                loadData();
            }
        }
    }
}
