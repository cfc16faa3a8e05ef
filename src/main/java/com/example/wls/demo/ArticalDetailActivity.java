/*
 * Shows one post loaded from the server and opens the report screen for it. init picks the post
 * id, preferring the id of a serialized AritcleListBean extra over a plain "id" string extra.
 * DownLoadData requests ARTICLE_DETAIL with that id, and show fills the title, author, content,
 * avatar and one image view per picture URL.
 */
package com.example.wls.demo;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import bean.AritcleListBean;

import com.bds.hys.app.R;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import imagelib.ImageLoader;

import okhttp3.Request;
import okhttp3.Response;

import util.ApiConstants.ApiUrls;

/**
 * 帖子详情：按 id（或传入的 AritcleListBean 的 id）从服务器加载，右上角举报。
 */
public class ArticalDetailActivity extends BaseActivity {
    private String articleId;

    @Override
    protected int getViewResid() {
        return R.layout.activity_artical_detail;
    }

    @Override
    protected void init() {
        AritcleListBean bean = (AritcleListBean) getIntent().getSerializableExtra("AritcleListBean");
        // When the bean extra is missing, the id comes from the string extra, and it is null if
        // neither extra was given.
        articleId = bean != null ? bean.getId() : getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.bt_right_tv)).setText(R.string.report);
    }

    @Override
    protected void DownLoadData() {
        HttpParams params = new HttpParams();
        // Relies on articleId having been set in init.
        params.put("id", articleId);
        new HttpRequest(ApiUrls.ARTICLE_DETAIL).execute(params, new JsonCallback<AritcleListBean>(AritcleListBean.class) {
            @Override
            public void onResponse(boolean isFromCache, AritcleListBean article, Request request, Response response) {
                show(article);
            }
        }, false);
    }

    private void show(AritcleListBean article) {
        ((TextView) findViewById(R.id.title_view)).setText(article.getTitle());
        ((TextView) findViewById(R.id.detail_author)).setText(article.getUsername());
        ((TextView) findViewById(R.id.detail_content)).setText(article.getContent());
        ImageLoader.display(this, article.getAvatar(), (ImageView) findViewById(R.id.detail_avatar), R.drawable.head_icon);
        LinearLayout images = (LinearLayout) findViewById(R.id.detail_images);
        // Cleared first so a second load does not append a duplicate set of pictures.
        images.removeAllViews();
        // A post with no image list shows no pictures.
        if (article.getImages() != null) {
            for (String url : article.getImages()) {
                ImageView image = new ImageView(this);
                // Lets each picture keep its aspect ratio when it is scaled.
                image.setAdjustViewBounds(true);
                images.addView(image);
                ImageLoader.display(this, url, image, R.drawable.news_img_default);
            }
        }
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                // ReportActivity receives the post id under the key thread_id.
                startActivity(new Intent(this, ReportActivity.class).putExtra("thread_id", articleId));
                break;
        }
    }
}
