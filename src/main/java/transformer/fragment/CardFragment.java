/*
 * One card of a vertical card pager. newInstance stores the card number in the arguments,
 * setArticle adds the article to the same bundle, and onViewCreated reads both to fill the number,
 * author, text and first image. Tapping the card opens ArticalDetailActivity with the same
 * article.
 */
package transformer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseFragment;

import bean.AritcleListBean;

import com.bds.hys.app.R;
import com.example.wls.demo.ArticalDetailActivity;

import imagelib.ImageLoader;

/**
 * 发现页的一张卡片：序号、作者、内容和第一张图，点击打开详情。
 */
public class CardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The number lives in the arguments so it survives fragment recreation.
     */
    public static CardFragment newInstance(int number) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putInt("number", number);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the bundle from newInstance and must run before the view is created, because
     * onViewCreated reads the article back from it.
     */
    public void setArticle(AritcleListBean article) {
        getArguments().putSerializable("article", article);
    }

    private AritcleListBean getArticle() {
        return (AritcleListBean) getArguments().getSerializable("article");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card;
    }

    @Override
    protected void onViewCreated(View view) {
        // The article must already be set; a null article would fail on the next lines.
        AritcleListBean article = getArticle();
        ((TextView) view.findViewById(R.id.card_number)).setText(String.valueOf(getArguments().getInt("number")));
        ((TextView) view.findViewById(R.id.card_author)).setText(article.getUsername());
        ((TextView) view.findViewById(R.id.card_text)).setText(article.getContent());
        // Only the first image is shown, and only when the list is non-empty.
        if (article.getImages() != null && !article.getImages().isEmpty()) {
            ImageLoader.displayImage(getActivity(), article.getImages().get(0), (ImageView) view.findViewById(R.id.card_image));
        }
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The article is passed under the extra key AritcleListBean.
        startActivity(new Intent(getActivity(), ArticalDetailActivity.class).putExtra("AritcleListBean", getArticle()));
    }
}
