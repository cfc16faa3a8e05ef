/*
 * Inflates the subclass layout without attaching it to the container, gives subclasses a hook for
 * finding views, and returns the view to the framework.
 */
package base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 碎片基类：加载 getLayoutId() 的布局，再调用 onViewCreated(View)。
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    /**
     * This one-argument hook is not Fragment's own onViewCreated(View, Bundle); it runs inside
     * onCreateView, before the view is returned.
     */
    protected void onViewCreated(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        onViewCreated(view);
        return view;
    }
}
