/*
 * Thin wrappers over Glide that load a URL or a local file into an ImageView.
 */
package imagelib;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 图片加载（Glide）
 */
public class ImageLoader {

    public static void displayImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void display(Context context, String url, ImageView imageView, int placeholder) {
        // The same resource serves as both the loading placeholder and the error image.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    // 加载本地图片
    public static void displayLocalImage(Context context, String path, ImageView imageView) {
        // centerCrop fills the view and crops the overflow, which suits square grid cells.
        Glide.with(context).load(new File(path)).centerCrop().into(imageView);
    }
}
