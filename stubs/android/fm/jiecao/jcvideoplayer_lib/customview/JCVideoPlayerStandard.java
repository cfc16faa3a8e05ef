package fm.jiecao.jcvideoplayer_lib.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** Stands in for the JCVideoPlayer library's standard player: a view showing the cover (thumbImageView) that keeps the video address; it plays nothing. */
public class JCVideoPlayerStandard extends FrameLayout {
    public ImageView thumbImageView;
    public String url;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean setUp(String url, int screen, Object... objects) {
        this.url = url;
        return true;
    }
}
