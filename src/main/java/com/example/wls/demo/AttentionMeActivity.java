/*
 * Lists notices about users who followed the current user, page by page, and lets the user clear
 * them all or open a follower's profile. init builds the views and adapter and requests page 1 at
 * once. Refresh resets pageIndex to 1 and load-more increments it; both call getMyNotice, and
 * MyAttentionListCallback then replaces or appends to the shared list. The right title button
 * collects the id of every loaded row into deleteList and, after confirmation, posts them in a
 * single request. ClearCallback then empties the list on success.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.MyAttentionAdapter;

import base.BaseActivity;

import bean.MyAttentionBean;

import com.bds.hys.app.R;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.BaseCallback;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import util.ApiConstants.ApiUrls;
import util.recyclerUtils.DividerItemDecoration;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerItemEvents;
import util.recyclerUtils.SwipeRefreshHelper;

/**
 * 关注提醒
 */

public class AttentionMeActivity extends BaseActivity implements MyRecyclerView.LoadMoreListener, RecyclerItemEvents.ItemClickListener, SwipeRefreshHelper.RefreshListener {

    /**
     * Page sent with each notice request; the value 1 also tells the list callback to replace
     * rather than append.
     */
    private int pageIndex = 1;
    private TextView titleView, rightView;
    private MyRecyclerView listView;
    private LinearLayout loadingLayout;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout contentNull;
    private MyAttentionAdapter meAdapter;
    private List<MyAttentionBean> list;
    /**
     * Ids for the clear request, rebuilt from the loaded rows on each tap of the clear button.
     */
    private List<Integer> deleteList;

    @Override
    protected int getViewResid() {
        return R.layout.activity_message_layout;
    }

    @Override
    public void init() {

        list = new ArrayList<MyAttentionBean>();
        deleteList = new ArrayList<Integer>();

        titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText(getString(R.string.attention_me));
        rightView = (TextView) findViewById(R.id.bt_right_tv);
        rightView.setText(getString(R.string.clear));
        findViewById(R.id.button_id).setVisibility(View.GONE);

        contentNull = (LinearLayout) findViewById(R.id.content_null);
        contentNull.setVisibility(View.GONE);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        listView = (MyRecyclerView) findViewById(R.id.attention_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new DividerItemDecoration(this, 0));
        listView.setLoadingData(this);

        meAdapter = new MyAttentionAdapter(this, list);
        // Load-more is switched on in the adapter; the list callback later sets whether more data
        // remains.
        meAdapter.setLoadMoreEnabled(true);
        listView.setAdapter(meAdapter);
        meAdapter.setOnItemClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        new SwipeRefreshHelper(refreshLayout, this);

        // The first page is requested here in init, right after the adapter and listeners are in
        // place.
        getMyNotice(pageIndex);

        if (AppContext.checkDeviceHasNavigationBar(this)) {
            // Same rule as on the follow list: a bar height under 90, such as 72, becomes the
            // bottom margin, and a taller bar leaves the margin unchanged.
            if (AppContext.getNavigationBarHeight(this) < 90)//当前版本是否需要适配虚拟按键，以及适配高度
                ((FrameLayout.LayoutParams) listView.getLayoutParams()).bottomMargin = AppContext.getNavigationBarHeight(this);//设置对应的bottomMargin
        }

    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                // Only rows already loaded are gathered, so pages that were never fetched are not
                // part of the clear.
                deleteList.clear();
                for (int i = 0; i < list.size(); i++) {
                    deleteList.add(Integer.valueOf(list.get(i).getId()));
                }
                // With no rows loaded, no dialog is shown and nothing is sent.
                if (deleteList.size() > 0) {
                    new AlertDialog.Builder(this)
                            .setTitle("确定清空数据?")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (deleteList.size() > 0) {
                                        delectInformation(deleteList);
                                    }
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
                break;
        }
    }

    private void delectInformation(List<Integer> ids) {
        HttpParams params = new HttpParams();
        // Ids are joined with commas: [12, 15, 20] becomes "12,15,20".
        params.put("ids", TextUtils.join(",", ids));
        // Sent with post, while the notice list is fetched with execute.
        new HttpRequest(ApiUrls.CLEAR_NOTICE).post(params, new ClearCallback<String>(this, String.class), false);
    }

    private class ClearCallback<T> extends BaseCallback<T> {

        public ClearCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onError(boolean isFromCache, okhttp3.Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), "清除失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            Toast.makeText(AppContext.getInstance(), "清除成功", Toast.LENGTH_SHORT).show();
            // On success the local rows are dropped and the empty view shown. pageIndex and the
            // list view's visibility are left as they were.
            list.clear();
            meAdapter.notifyDataSetChanged();
            contentNull.setVisibility(View.VISIBLE);
        }
    }

    private void getMyNotice(int index) {
        HttpParams params = new HttpParams();
        params.put("page", index + "");
        // The type token lets the callback receive a typed List<MyAttentionBean>.
        new HttpRequest(ApiUrls.NOTICE_LIST).execute(params, new MyAttentionListCallback<List<MyAttentionBean>>(new TypeToken<List<MyAttentionBean>>() {}.getType()), false);
    }

    private class MyAttentionListCallback<T> extends JsonCallback<T> {

        public MyAttentionListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, okhttp3.Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            loadingLayout.setVisibility(View.GONE);
            // Only code 400 shows the server message and the empty view; other failures only hide
            // the loading indicator.
            if (getCode() == 400) {
                Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
                contentNull.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            loadingLayout.setVisibility(View.GONE);

            // Page 1 replaces the rows, later pages append to them.
            if (pageIndex == 1) {
                list.clear();
            }

            List<MyAttentionBean> listtemp = (List<MyAttentionBean>) t;
            list.addAll(listtemp);

            // Whether more data remains is judged from this page alone: an empty page marks the
            // end, and any non-empty page clears that mark again.
            if (listtemp.size() == 0) {
                meAdapter.setNoMoreData(true);
            } else {
                meAdapter.setNoMoreData(false);
            }

            // The empty view follows the whole list, so an empty later page keeps the earlier rows
            // on screen.
            if (list.size() == 0) {
                contentNull.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                contentNull.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more is skipped during a pull-refresh, so the page counter does not move while page
        // 1 reloads.
        if (refreshLayout.isRefreshing()) {
            // 如果SwipeRefreshLayout处于刷新状态禁止上拉加载
        } else {
            pageIndex++;
            getMyNotice(pageIndex);
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getMyNotice(1);
    }

    @Override
    public void onItemClick(View view, int position, Object item) {
        // The profile screen gets the notice's user_id as a string, not the notice id, and no
        // result is awaited.
        MyAttentionBean attentionBean = (MyAttentionBean) item;
        startActivity(new Intent(this, OtherPeopleActivity.class)
                .putExtra("id", attentionBean.getUser_id() + ""));
        meAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongClick(View view, int position, Object item) {

    }
}
