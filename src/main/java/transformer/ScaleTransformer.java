/*
 * Page transformer for vertical cards: pages shrink toward 0.85 as they move off centre, and pages
 * below the current one are pulled up so that only peek pixels show beneath it.
 */
package transformer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 竖向卡片的翻页效果：当前卡片两边的卡片缩小，下面的卡片叠在当前卡片后面，只露出 peek 的高度。
 */
public class ScaleTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private final float peek;

    public ScaleTransformer(Context context) {
        // 16dp in pixels: 48 at density 3.
        peek = 16 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void transformPage(View page, float position) {
        // Position 0 gives 1, 0.5 gives 0.925, and 1 or beyond stays at 0.85.
        float scale = 1 - Math.min(1, Math.abs(position)) * (1 - MIN_SCALE);
        page.setScaleX(scale);
        page.setScaleY(scale);
        if (position > 0) {
            // Subtracts from the Y already set by OrientedViewPager's wrapper: height times 1,
            // minus (height - peek), leaves the next card peek pixels down.
            page.setTranslationY(page.getTranslationY() - position * (page.getHeight() - peek));
        }
    }
}
