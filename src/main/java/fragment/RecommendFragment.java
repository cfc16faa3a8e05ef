/*
 * Shows a scrolling news feed that loads from NEWS_LIST one page at a time and adds newer items to
 * the top from NEWS_REFRESH on pull-to-refresh or refreshToTop. Both requests feed one shared
 * newsList, which is also handed to NewsAdapter, so each callback changes that list and then tells
 * the adapter to redraw. The page counter rises on load-more and drops back when a page request
 * fails. A static instance field, set when the view is built and cleared in onDestroyView, lets
 * other code reach the live fragment, for example to call removeClickedItem, which drops the row
 * last tapped.
 */
package fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.NewsAdapter;

import base.Analytics;
import base.BaseFragment;

import bean.NewsBean;

import com.bds.hys.app.R;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.PictureDetailActivity;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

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
import util.UserManager;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerItemEvents;
import util.recyclerUtils.SwipeRefreshHelper;

public class RecommendFragment extends BaseFragment
        implements View.OnClickListener, NewsAdapter.EventListener,
        MyRecyclerView.LoadMoreListener,
        RecyclerItemEvents.ItemClickListener,
        SwipeRefreshHelper.RefreshListener {
    /**
     * Static handle to the fragment with a live view; it is null before the first view is built
     * and again after onDestroyView.
     */
    public static RecommendFragment instance = null;
    private MyRecyclerView recyclerView;
    /**
     * Given to the adapter at construction and again in every setData call; each change made here
     * is followed by notifyDataSetChanged.
     */
    public List<NewsBean> newsList;
    private SwipeRefreshLayout swipeRefresh;
    private NewsAdapter adapter;
    /**
     * Set to true by the first refresh and never reset in this class; it is passed to
     * adapter.setData on every later load.
     */
    private boolean refreshFlag = false;
    /**
     * Number of the last list page requested, starting at 1; onLoadMore raises it before its
     * request, and a failed page request lowers it again, never below 1.
     */
    private int page = 1;
    private TextView tuiNumView;
    private LinearLayout rightButton;
    private LinearLayout loadingLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Index into newsList taken at tap time; removeClickedItem removes whatever sits at this index
     * when it is called.
     */
    private int clickedPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_layout;
    }

    @Override
    protected void onViewCreated(View view) {
        initViews(view);
    }

    private void initViews(View view) {
        instance = this;

        // The list must exist before the adapter is built from it a few lines below.
        newsList = new ArrayList<>();
        TextView textView = (TextView) view.findViewById(R.id.title_view);
        textView.setText("赣州");
        rightButton = (LinearLayout) view.findViewById(R.id.bt_right_to);
        rightButton.setOnClickListener(this);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        tuiNumView = (TextView) view.findViewById(R.id.tui_num);
        // Raises the update tip above its sibling views so its slide animation is not hidden
        // behind them.
        tuiNumView.bringToFront();

        recyclerView = (MyRecyclerView) view.findViewById(R.id.list_item);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsAdapter(getActivity(), newsList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Passes this fragment to MyRecyclerView as its LoadMoreListener, the route by which
        // onLoadMore is reached.
        recyclerView.setLoadingData(this);
        adapter.setEventListener(this);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // Only the constructor is used; no reference to the helper is kept here.
        new SwipeRefreshHelper(swipeRefresh, this);
        // The first request goes out after the adapter and listeners are in place, because its
        // callback updates them.
        loadInitialData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When UserManager flags a pending refresh, the adapter is set again to force a full
        // rebind, and the flag is cleared so this happens once per flag.
        if (UserManager.getInstance().needsRefresh()) {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            UserManager.getInstance().setNeedsRefresh(false);
        }

        // Every resume also redraws the rows, so changes such as view counts raised in onItemClick
        // show after returning from a detail screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadInitialData() {
        Log.e("loadData", "loadData");
        // On MainActivity's first run the request is sent from a background thread after a 1000 ms
        // pause; otherwise it is sent at once on the calling thread. isFirstRun is cleared only
        // after the delayed request is issued, and an interrupt skips both steps.
        if (MainActivity.isFirstRun) {
                // On first run, wait a moment before loading the first page
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            loadPage(String.valueOf(page));
                            MainActivity.isFirstRun = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {

               loadPage(String.valueOf(page));
        }
    }

    /**
     * Requests one page of the feed. The parameter hides the page field, so callers pass the
     * number as a string. LoadMoreCallback appends the result to newsList.
     */
    public void loadPage(String page) {
        HttpParams params = new HttpParams();
        params.put("page", page);
        new HttpRequest(ApiUrls.NEWS_LIST).execute(params, new LoadMoreCallback<List<NewsBean>>(new TypeToken<List<NewsBean>>() {
        }.getType()), false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh asks for items newer than the current head of the list, the same request
        // refreshToTop makes.
        refreshData();
        refreshFlag = true;
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored while a refresh is running, so page is unchanged. Otherwise, with
        // page at 1, page becomes 2 and "2" is requested.
        if (!swipeRefresh.isRefreshing()) {
            page += 1;
            loadPage(String.valueOf(page));
        }
    }

    @Override
    public void onItemClick(View view, int position, Object object) {
        clickedPosition = position;
        NewsBean newsBean = newsList.get(position);
        String shareImg = "";
        // The first image URL, if there is one, goes to the detail screen as shareImg; with no
        // images it stays "".
        if (newsBean.getImg_url().size() > 0) {
            shareImg = newsBean.getImg_url().get(0).getUrl();
        }
        // Type 0 opens the article detail screen and any other type opens the picture detail
        // screen, both with the same three extras.
        if (newsBean.getType() == 0) {  //文章
            startActivity(new Intent(getActivity(), ArticalDetailActivity.class).
                    putExtra("id", newsBean.getId()).
                    putExtra("avatal_url", newsBean.getAvatar_url()).
                    putExtra("shareImg", shareImg));
        } else {
            startActivity(new Intent(getActivity(), PictureDetailActivity.class).
                    putExtra("id", newsBean.getId()).
                    putExtra("avatal_url", newsBean.getAvatar_url()).
                    putExtra("shareImg", shareImg));
        }

        // The view count is stored as a string, so it is parsed, raised and written back, e.g.
        // "41" becomes "42". A non-numeric count makes parseInt throw NumberFormatException.
        newsBean.setCount_view("" + (Integer.parseInt(newsBean.getCount_view()) + 1));

        // Reports the view to Analytics as an ArticleView event carrying the item's id and title.
        HashMap<String, String> event = new HashMap<>();
        event.put("articleId", newsBean.getId());
        event.put("articleName", newsBean.getTitle());
        Analytics.onEvent(getActivity(), "ArticleView", event);
    }

    @Override
    public void onItemLongClick(View view, int position, Object object) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_right_to:
               break;
        }
    }

    @Override
    public void refreshToTop() {
        // Scrolls to the top and turns the spinner on directly, since no swipe gesture started it,
        // then runs the same refresh as onRefresh.
        layoutManager.scrollToPositionWithOffset(0, 0);
        swipeRefresh.setRefreshing(true);
        refreshData();
        refreshFlag = true;
    }


    private void showUpdateTip() {
        tuiNumView.setText("随风引擎为你推荐8条更新");

        // getHeight returns 0 before layout, and then neither translation moves the view.
        float height = tuiNumView.getHeight();
        // The first translation slides the tip down by its height over 1500 ms. The second starts
        // at 2500 ms and moves it back by the same height over 1500 ms. Both sit in one
        // AnimationSet, so their offsets add up and the view ends where it began.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, height);
        translateAnimation.setDuration(1500);
        animationSet.addAnimation(translateAnimation);
        TranslateAnimation translateAnimationBack = new TranslateAnimation(0, 0, 0, -height);
        translateAnimationBack.setStartOffset(2500);
        translateAnimationBack.setDuration(1500);
        animationSet.addAnimation(translateAnimationBack);
        tuiNumView.startAnimation(animationSet);
    }

    private void refreshData() {
        HttpParams params = new HttpParams();
        // Sends the id of the current first item, or an empty id when the list is empty.
        params.put("id", newsList.isEmpty() ? "" : newsList.get(0).getId());
        new HttpRequest(ApiUrls.NEWS_REFRESH).execute(params, new RefreshCallback<List<NewsBean>>(new TypeToken<List<NewsBean>>() {
        }.getType()), false);
    }

    /**
     * Handles the refresh response by adding the received items to the head of the list and
     * showing the update tip.
     */
    private class RefreshCallback<T> extends JsonCallback<T> {

        public RefreshCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
            // The spinner is stopped in onAfter rather than onResponse, so the refresh state ends
            // once the request is done.
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // The cast holds because refreshData builds this callback with a List<NewsBean>
            // TypeToken.
            List<NewsBean> fromList = (List<NewsBean>) t;
            int size = fromList.size();

            // Each item is inserted at index 0 in turn, which reverses their order: receiving [A,
            // B, C] gives [C, B, A, ...old items].
            for (int i = 0; i < size; i++) {
                newsList.add(0, fromList.get(i));
            }
            adapter.setData(newsList, refreshFlag);
            adapter.notifyDataSetChanged();
            showUpdateTip();
        }
    }


    /**
     * Handles a page request by appending the page to the end of newsList and updating the
     * adapter's load-more and no-more-data states.
     */
    private class LoadMoreCallback<T> extends JsonCallback<T> {

        public LoadMoreCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // The loading footer is hidden on failure too, so it does not stay on screen. A failed
            // page is asked for again by the next load-more.
            loadingLayout.setVisibility(View.GONE);
            // Page 1 has no earlier page, so a failed first load leaves page at 1.
            if (page > 1) {
                page--;
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            loadingLayout.setVisibility(View.GONE);
            List<NewsBean> fromList = (List<NewsBean>) t;
            newsList.addAll(fromList);
            adapter.setData(newsList, refreshFlag);
            adapter.notifyDataSetChanged();

            // An empty page marks the end of the feed. Otherwise load-more is turned off while the
            // whole list holds fewer than 10 items, e.g. a first page of 6. With 10 or more it
            // keeps its earlier setting, and no-more-data is cleared.
            if (fromList.size() == 0) {//无新数据
                adapter.setNoMoreData(true);
            } else {
                if (newsList.size() < 10) {
                    adapter.setLoadMoreEnabled(false);
                }
                adapter.setNoMoreData(false);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the handle stops other code from reaching a fragment whose view is gone.
        instance = null;
    }

    /**
     * Removes the row at the last tapped index; ArrayList.remove throws IndexOutOfBoundsException
     * if the list has since shrunk below that index.
     */
    public void removeClickedItem() {
        newsList.remove(clickedPosition);
        adapter.notifyDataSetChanged();
    }
}
