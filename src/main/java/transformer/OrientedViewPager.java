/*
 * ViewPager that can page vertically. setPageTransformer wraps the caller's transformer so that,
 * in VERTICAL mode, each page is moved from its horizontal slot to a vertical one, and swapXY
 * remaps touch points so a vertical drag looks horizontal to the base class. setOrientation and
 * setPageTransformer share the stored orientation, reverseOrder and transformer, so either call
 * order ends with the matching wrapper installed.
 */
package transformer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager，设为 VERTICAL 时上下翻页：触摸坐标的 x、y 互换，页面由变换器竖向排列。
 */
public class OrientedViewPager extends ViewPager {
    public enum Orientation { HORIZONTAL, VERTICAL }

    /**
     * Stored so setOrientation can reinstall the transformer with the right wrapper.
     */
    private Orientation orientation = Orientation.HORIZONTAL;
    private boolean reverseOrder;
    private PageTransformer transformer;

    public OrientedViewPager(Context context) {
        super(context);
    }

    public OrientedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        // Turns off the overscroll effect as well.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(reverseOrder, transformer);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        this.reverseOrder = reverseDrawingOrder;
        this.transformer = transformer;
        // In horizontal mode the caller's transformer, possibly null, is passed through unchanged.
        super.setPageTransformer(reverseDrawingOrder, orientation == Orientation.HORIZONTAL ? transformer : new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // 抵消横向位移，改为竖向排列
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
                if (transformer != null) {
                    // Runs after the vertical placement, so the inner transformer can adjust the
                    // translation set here.
                    transformer.transformPage(page, position);
                }
            }
        });
    }

    /**
     * Maps y to x and x to y, scaled by the view's aspect ratio, and changes the event in place.
     * On 1080 by 1920, (0, 1920) becomes (1080, 0); applying it twice restores the original point.
     * A view with no size yet is left alone.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        if (orientation == Orientation.VERTICAL && getWidth() > 0 && getHeight() > 0) {
            float width = getWidth(), height = getHeight();
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev); // 换回原坐标再交给子视图
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is not swapped back here.
        return super.onTouchEvent(swapXY(ev));
    }
}
