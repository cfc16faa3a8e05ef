/*
 * Subclasses supply the layout id and may override init, DownLoadData and isSupportSwipeBack. The
 * touch handler sees every event before the child views do. Back presses go to the subclass's
 * onBack when it implements BackPressListener.
 */
package base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import dialog.ListenerContract;

/**
 * 界面基类：onCreate 设置 getViewResid() 的布局，再依次调用 init() 和 DownLoadData()。
 * isSupportSwipeBack() 为 true 的界面从左边缘向右滑动即关闭。
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * X position of a touch-down that started inside the left edge strip, or -1 when no swipe is
     * being tracked.
     */
    private float downX = -1;

    protected abstract int getViewResid();

    protected void init() {
    }

    protected void DownLoadData() {
    }

    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getViewResid());
        init();
        DownLoadData();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSupportSwipeBack()) {
            // The edge strip is 20 dp wide; at density 3, for example, it is 60 px.
            int edge = (int) (20 * getResources().getDisplayMetrics().density);
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX() < edge ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
                // A release more than a third of the window width to the right closes the screen
                // and consumes the event. With a width of 1080, the finger must travel over 360
                // px, for example from x 30 to beyond x 390.
                if (ev.getX() - downX > getWindow().getDecorView().getWidth() / 3) {
                    finish();
                    return true;
                }
                // Reset after a short swipe, so a later release cannot close the screen.
                downX = -1;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // 实现了 BackPressListener 的界面自己处理返回键
        if (this instanceof ListenerContract.BackPressListener) {
            ((ListenerContract.BackPressListener) this).onBack(0);
        } else {
            super.onBackPressed();
        }
    }
}
