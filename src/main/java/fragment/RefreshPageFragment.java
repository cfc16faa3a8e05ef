/*
 * Shows articles as a vertical stack of cards, one CardFragment per article, fetched from
 * ARTICLE_LIST with filters read from UserManager. articles and fragments are kept in step: each
 * response appends its items to both, and a response that arrives while page is 1 empties both
 * first and attaches the pager adapter again. Numbering restarts at page 1 for each new view and
 * on reloadFirstPage, and rises as the user nears the last cards. The header buttons open a filter
 * screen or, depending on VIP status, a publish dialog or a login dialog, and the static instance
 * lets other screens push updated counts through updateArticle.
 */
package fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseFragment;

import bean.AritcleListBean;

import dialog.SelectionDialog;

import com.bds.hys.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.SaiXuanActivity;
import com.example.wls.demo.LoginDialog;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;

import httputils.request.HttpRequest;

import imagelib.SelectPictureActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import qupai.ui.RecordActivity;

import transformer.OrientedViewPager;
import transformer.ScaleTransformer;
import transformer.adapter.FragmentListPagerAdapter;
import transformer.fragment.CardFragment;

import util.ApiConstants;
import util.UserManager;

public class RefreshPageFragment extends BaseFragment implements View.OnClickListener, SelectionDialog.SelectionListener, LoginDialog.LoginListener {
    /**
     * Static handle, set in onViewCreated and cleared in onDestroyView.
     */
    public static RefreshPageFragment instance;
    private OrientedViewPager viewPager;
    /**
     * Card fragments shown by the pager; index i holds the card built for articles.get(i), because
     * ArticleCallback appends to both lists together.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentListPagerAdapter pagerAdapter;


    /**
     * Number of the last page requested; onPageSelected raises it, and reloadFirstPage and each
     * new view reset it to 1.
     */
    private int page = 1;
    private List<AritcleListBean> articles;
    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_refresh;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        instance = this;

        // A new view starts again from the first page, which also drops the cards of the old one.
        page = 1;
        articles=new ArrayList<>();

        ((TextView) view.findViewById(R.id.title_view)).setText("发现");
        ImageView filterImage = (ImageView) view.findViewById(R.id.bt_left_img);
        ImageView cameraImage = (ImageView) view.findViewById(R.id.bt_right_img);
        filterImage.setBackgroundResource(R.drawable.crad_shaixuan);
        cameraImage.setBackgroundResource(R.drawable.crad_xiangji);
        view.findViewById(R.id.bt_left_back).setOnClickListener(this);
        view.findViewById(R.id.bt_right_to).setOnClickListener(this);

        // The callback uses viewPager and pagerAdapter, which are assigned right after this
        // request is sent.
        loadArticles();

        viewPager = (OrientedViewPager) view.findViewById(R.id.view_pager);
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);

        viewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
        // Keeps up to four pages on each side of the current card alive.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPageTransformer(true, new ScaleTransformer(getActivity()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
              // Load the next page when the user nears the end of the cards
              if (position==articles.size()-5){
                  // Only an exact match counts: with 10 cards loaded, selecting index 5 asks for
                  // page 2, and after 10 more arrive index 15 asks for page 3.
                  page++;
                  loadArticles();
              }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadArticles() {
        HttpParams params = new HttpParams();
        params.put("page", String.valueOf(page));
        params.put("lat", String.valueOf(UserManager.getInstance().getLatitude()));
        params.put("lng", String.valueOf(UserManager.getInstance().getLongitude()));
        // A distance such as "5km" is turned from kilometres into metres and sent as 5000. An
        // empty value or 无限 sends 0, and any other form makes parseInt throw.
        if (!TextUtils.isEmpty(UserManager.getInstance().getDistance())&&!UserManager.getInstance().getDistance().equals("无限")) {
            int distance=Integer.parseInt(UserManager.getInstance().getDistance().replace("km",""))*1000;
            params.put("distance",String.valueOf(distance));
        }else {
            params.put("distance",String.valueOf(0));
        }

        // "12h" sends 12 hours and "3天" sends 72. A value with neither suffix sends an empty
        // string, and an empty value or 无限 sends 0.
        if (!TextUtils.isEmpty(UserManager.getInstance().getTime())&&!UserManager.getInstance().getTime().equals("无限")) {
            String time=UserManager.getInstance().getTime();
            String hours="";
            if (time.contains("h")){
                hours=time.replace("h","");
            }else if (time.contains("天")){
                int day=Integer.parseInt(time.replace("天",""));
                hours=String.valueOf(day*24);
            }

            params.put("time",hours);
        }else {
            params.put("time",String.valueOf(0));
        }

        // No range sends 15 to 27, and "a-b" sends a and b. A range with "+" sends its number as
        // the minimum and 100 as the maximum, e.g. "35+" gives 35 and 100.
        if (TextUtils.isEmpty(UserManager.getInstance().getAgeRange())) {
            params.put("age_min", "15");
            params.put("age_max", "27");
        }else {
            String ageRange = UserManager.getInstance().getAgeRange();
            String[] age;
            if (ageRange.contains("+")) {
                age = ageRange.replace("+", "").split("-");
                params.put("age_max", "100");
            } else {
                age = ageRange.split("-");
                params.put("age_max", age[1]);
            }
            params.put("age_min", age[0]);
        }

        // Any set value other than 不限 is sent unchanged; otherwise "2" is sent.
        if (!TextUtils.isEmpty(UserManager.getInstance().getSex())&&!UserManager.getInstance().getSex().equals("不限")) {
            params.put("sex", UserManager.getInstance().getSex());
        }else {
            params.put("sex", "2");
        }

        new HttpRequest(ApiConstants.ApiUrls.ARTICLE_LIST).execute(params, new ArticleCallback<List<AritcleListBean>>(new TypeToken<List<AritcleListBean>>() {}.getType()), false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_left_back:
                startActivity(new Intent(getActivity(), SaiXuanActivity.class));
                break;
            case R.id.bt_right_to:
                // VIP users get the publish-type dialog, which reports back through
                // onPublishTypeSelected. Other users get the login dialog, whose success reaches
                // onSuccess.
                if (UserManager.getInstance().isVip()) {
                    new SelectionDialog(getActivity(), R.style.no_frame_dialog).setListener(this);
                } else {
                    new LoginDialog(getActivity(), R.style.Dialog_Fullscreen).setLoginListener(this);
                }
                break;
        }
    }

    /**
     * Copies the follow, share, praise and comment fields from articleBean onto the first loaded
     * article with the same id and leaves its other fields alone. The reload flag only adds a log
     * line; no card is redrawn here.
     */
    public void updateArticle(AritcleListBean articleBean, boolean reload) {
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getId().equals(articleBean.getId())) {
                    articles.get(i).setIs_follow(articleBean.getIs_follow());
                    articles.get(i).setShare_num(articleBean.getShare_num());
                    articles.get(i).setPraise_num(articleBean.getPraise_num());
                    articles.get(i).setIs_praise(articleBean.getIs_praise());
                    articles.get(i).setComment_num(articleBean.getComment_num());
                if (reload) {
                    Log.e("aaaaa", "" + viewPager.getCurrentItem());
                }
                break;
            }
        }
    }

    @Override
    public void onPublishTypeSelected(int type) {
        Intent intent = new Intent();
        // Type 1 opens the picture picker with a limit of 3 and the square group id; any other
        // type opens the recorder with the same id.
        if (type == 1) {
            intent.setClass(getActivity(), SelectPictureActivity.class);
            intent.putExtra("intent_max_num", 3);
            intent.putExtra("picture", true);
            intent.putExtra("noResult", true);
            intent.putExtra("classify_id", AppContext.getInstance().getAppConfigBean().getSquare_group_id());
            startActivity(intent);
        } else {
            intent.setClass(getActivity(), RecordActivity.class);
            intent.putExtra("classify_id", AppContext.getInstance().getAppConfigBean().getSquare_group_id());
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess() {
        // After a login, the profile screen is refreshed if its static instance is set.
        if (MineFragment.instance != null) {
            MineFragment.instance.refresh();
        }
    }

    public void reloadFirstPage(){
        // With page at 1, ArticleCallback replaces every card instead of appending.
        page=1;
        loadArticles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
    }

    private class ArticleCallback<T> extends JsonCallback<T> {
        public ArticleCallback(Type type) {
            super(type);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Tests the page field when the response arrives: a page-1 response empties both lists
            // before the new cards are added.
            if (page==1) {
                articles.clear();
                fragments.clear();
            }
           // The cast holds because loadArticles builds this callback with a List<AritcleListBean>
           // TypeToken.
           List<AritcleListBean> fromList = (List<AritcleListBean>) t;
           for (int i=0;i<fromList.size();i++){
               // Cards are numbered by their place among all cards, so page 2 goes on from 11.
               CardFragment cardFragment = CardFragment.newInstance(articles.size()+i+1);
               cardFragment.setArticle(fromList.get(i));
               fragments.add(cardFragment);
                }
            if (page==1) {
                // Setting the adapter again after the lists were cleared makes the pager rebuild
                // its pages from the new list and start from the first card.
                viewPager.setAdapter(pagerAdapter);
            }

            // articles grows only after the loop, so articles.size() inside the loop still counts
            // only the cards from earlier pages.
            articles.addAll(fromList);
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
