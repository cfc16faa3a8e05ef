/*
 * Feeds a grid with one cell per selected local picture path, followed by one add cell. Cells are
 * built in code, not inflated: each is a FrameLayout holding an ImageView and a TextView overlay.
 * getView reuses cells by switching the overlay on or off and swapping the image. setData replaces
 * the path list and redraws.
 */
package adapter;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bds.hys.app.R;

import java.util.List;

import imagelib.ImageLoader;
import util.DensityUtils;

/**
 * 发布图片的九宫格：已选图片，后面跟一个添加格（位置 = 图片数；满3张时点它提示上限）
 */
public class PictureGridAdapter extends BaseAdapter {

    private List<String> pictures;

    public PictureGridAdapter(List<String> pictures) {
        this.pictures = pictures;
    }

    public void setData(List<String> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Always one more than the number of pictures: 2 paths give 3 cells with the add cell at
        // position 2, and an empty list still gives the add cell on its own.
        return pictures.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item, so it returns null.
        return position < pictures.size() ? pictures.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is taken to be a cell built below, with the image as child 0 and the
        // label as child 1.
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(parent.getContext());
            // AbsListView.LayoutParams is the type an AbsListView such as a grid expects for its
            // children; the height is 100 passed through DensityUtils.dip2px.
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(parent.getContext(), 100)));
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // 添加格叠在占位图上的文字
            TextView word = new TextView(parent.getContext());
            word.setText(R.string.add);
            word.setGravity(Gravity.CENTER);
            word.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_main));
            cell.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ImageView imageView = (ImageView) cell.getChildAt(0);
        // The overlay is hidden on picture cells and shown on the add cell; because cells are
        // recycled, both states must be set on every call.
        cell.getChildAt(1).setVisibility(position < pictures.size() ? View.GONE : View.VISIBLE);
        if (position < pictures.size()) {
            // Picture paths load through displayLocalImage, and the add cell gets the picture_add
            // drawable.
            ImageLoader.displayLocalImage(parent.getContext(), pictures.get(position), imageView);
        } else {
            imageView.setImageResource(R.drawable.picture_add);
        }
        return cell;
    }
}
