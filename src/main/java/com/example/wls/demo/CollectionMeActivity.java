/*
 * Shows the user's collected items as a paged, pull-to-refresh list, opens a detail screen when an
 * item is tapped, and can clear every loaded item on the server. The adapter is built over the
 * `collections` list, so callbacks change that list in place and then update the views. Refresh
 * and load-more both adjust the shared `page` field and then call loadPage. The list callback
 * reads `page` to decide whether to replace the list or append to it, so `page` must be set before
 * each request goes out. Clearing runs from btnClick through a confirmation dialog and
 * clearCollections to ClearCollectionCallback, which empties the local list once the server
 * reports success.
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

import adapter.CollectionAdapter;

import base.Analytics;
import base.BaseActivity;

import bean.MyCollectionBean;

import com.bds.hys.app.R;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.BaseCallback;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConstants.ApiUrls;
import util.recyclerUtils.DividerItemDecoration;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerItemEvents;
import util.recyclerUtils.SwipeRefreshHelper;

/**
 * Acts as its own load-more, item-click and pull-to-refresh listener, so all paging events arrive
 * at the methods below.
 */
public class CollectionMeActivity extends BaseActivity implements MyRecyclerView.LoadMoreListener,RecyclerItemEvents.ItemClickListener,SwipeRefreshHelper.RefreshListener {
   private LinearLayout loadingLayout;
   private LinearLayout emptyView;
   /**
    * One-based number of the most recently requested page; CollectionListCallback reads it when
    * the response arrives.
    */
   private int page=1;
    /**
     * The adapter holds this same list instance, so it must never be reassigned after init, only
     * cleared or added to.
     */
    private  List<MyCollectionBean> collections;
    private CollectionAdapter adapter;
    private MyRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private  String userName;
    private  String followCount;
    private  String avatarUrl;
    private TextView clearText;
    /**
     * Ids gathered for the pending clear request, rebuilt on each press of the clear button.
     */
    private List<Integer> selectedIds;
    private TextView titleView;
    @Override
    protected int getViewResid() {
        return  R.layout.activity_message_layout;
    }

    @Override
    public void init() {
        // Both lists must exist before the adapter is built below, because the adapter keeps a
        // reference to `collections`.
        collections=new ArrayList<>();
        selectedIds=new ArrayList<>();
       titleView=(TextView)this.findViewById(R.id.title_view);
       titleView.setText(getString(R.string.collection_me));
       clearText=(TextView)this.findViewById(R.id.bt_right_tv);
       clearText.setText(getString(R.string.clear));
       this.findViewById(R.id.button_id).setVisibility(View.GONE);
        loadingLayout=(LinearLayout)findViewById(R.id.loading_layout);
        emptyView= (LinearLayout) findViewById(R.id.content_null);
        emptyView.setVisibility(View.GONE);
        recyclerView=(MyRecyclerView)findViewById(R.id.attention_list);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        adapter=new CollectionAdapter(this,collections);
        adapter.setLoadMoreEnabled(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
        // The helper ties the refresh gesture to onRefresh; the instance is not kept.
        new SwipeRefreshHelper(refreshLayout,this);
        // The first page is requested before the load-more listener is attached.
        loadPage( page);
        recyclerView.setLoadingData(this);
        if(AppContext.checkDeviceHasNavigationBar(this) && AppContext.getNavigationBarHeight(this)<90){
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)recyclerView.getLayoutParams();
                layoutParams.bottomMargin=AppContext.getNavigationBarHeight(CollectionMeActivity.this);

        }
    }

    /**
     * Dispatches on view id: back finishes the screen, clear asks for confirmation; any other id
     * does nothing.
     */
    public void btnClick(View v) {
        switch (v.getId()){
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                // Emptied first so repeated presses do not pile up ids; with three loaded items it
                // ends with exactly three ids, and unloaded pages are not included.
                selectedIds.clear();
                for(int i=0;i<collections.size();i++){
                    selectedIds.add(collections.get(i).getId());
                }
                // With nothing loaded, no dialog appears and no request is sent.
                if(selectedIds.size()>0){
                    new AlertDialog.Builder(this).setTitle("确定清空数据?")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearCollections(selectedIds);

                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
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

    private void loadPage(int i) {
        HttpParams params = new HttpParams();
        params.put("page", i + "");
        // The TypeToken gives JsonCallback the full generic type List<MyCollectionBean>, which the
        // cast in onResponse depends on.
        new HttpRequest(ApiUrls.COLLECTION_LIST).execute(params, new CollectionListCallback<List<MyCollectionBean>>(new TypeToken<List<MyCollectionBean>>() {}.getType()), false);
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored during a pull refresh; otherwise `page` would move past 1 and the
        // refresh response would be appended instead of replacing the list.
        if (!refreshLayout.isRefreshing()) {
            page++ ;
            loadPage(page);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the response clear the old items before adding new ones.
        page = 1;
        loadPage(page);
    }

    @Override
    public void onItemClick(View v, int position, Object item) {
        MyCollectionBean bean=(MyCollectionBean)item;
        // Type 0 opens the article screen and type 1 the picture screen; any other type opens
        // nothing but is still logged below.
        if(bean.getObject_type()==0){
            startActivity(new Intent(this,ArticalDetailActivity.class).putExtra("id",bean.getObject_id()).
                    putExtra("avatal_url",avatarUrl));
        }else  if(bean.getObject_type()==1){
            startActivity(new Intent(this,PictureDetailActivity.class).putExtra("id",bean.getObject_id()).
                    putExtra("avatal_url",avatarUrl));
        }
       HashMap<String,String>  properties=new HashMap<>();
        // The collected post's id is logged as "articleId".
        properties.put("articleId",bean.getObject_id());
        properties.put("articleName",bean.getTitle());
        Analytics.onEvent(this,"ArticleView",properties);
    }
    @Override
    public void onItemLongClick(View v, int position, Object item) {

    }

    private void clearCollections(List<Integer> selectedIds) {
        HttpParams params = new HttpParams();
        // Ids are sent as one comma-separated value, for example 4, 7 and 9 become "4,7,9".
        params.put("ids", TextUtils.join(",", selectedIds));
        new HttpRequest(ApiUrls.CLEAR_COLLECTION).post(params, new ClearCollectionCallback<String>(this, String.class), false);
    }


    private class  CollectionListCallback<T> extends JsonCallback<T> {

        public CollectionListCallback(Type mType) {
            super(mType);
        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            loadingLayout.setVisibility(View.GONE);
            // Only code 400 switches to the empty view with the server's message; other errors
            // just hide the loading layout and keep the current list.
            if(getCode()==400){
                Toast.makeText(AppContext.getInstance(),getMessage(),Toast.LENGTH_SHORT).show();
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            loadingLayout.setVisibility(View.GONE);
            // A response for page 1 replaces everything, so refreshing after three pages have
            // loaded drops the older pages.
            if(page==1){
                collections.clear();
            }
            List<MyCollectionBean> list=(List<MyCollectionBean>)data;
            if(list.size()>0){
                userName=list.get(0).getUser_name();
                avatarUrl=list.get(0).getLogo_url();
                followCount=list.get(0).getCount_follow();
            }
            collections.addAll(list);
            // An empty page turns load-more off, and any non-empty page turns it back on, so a
            // refresh after reaching the end re-enables paging.
            if(list.size()==0){
                adapter.setNoMoreData(true);
            }else{
                adapter.setNoMoreData(false);
            }
            // Visibility depends on the accumulated list, not this page, so an empty later page
            // keeps the earlier items on screen.
            if(collections.size()==0){
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * The response body is read as a String; only whether the call succeeds matters here.
     */
    private class ClearCollectionCallback<T> extends BaseCallback<T> {

        public ClearCollectionCallback(Activity activity, Class<T> clz) {
            super(activity, clz);
        }
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // On failure the local list is left untouched.
            Toast.makeText(AppContext.getInstance(),"清除失败",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Toast.makeText(AppContext.getInstance(),"清除成功",Toast.LENGTH_SHORT).show();
            // The list is emptied only after the server confirms; `page` is not reset here.
            collections.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        }


    }


}
