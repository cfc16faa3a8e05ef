/*
 * BaseActivity subclass that only changes a window flag before the usual setup runs.
 */
package base;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * 状态栏透明、内容延伸到状态栏下面的界面。
 */
public abstract class BaseTitleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is added before super.onCreate, so it is in place before BaseActivity sets the
        // content view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
    }
}
