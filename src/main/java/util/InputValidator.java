/*
 * Soft keyboard helpers: a static call hides the keyboard for an EditText, and an instance built
 * with an activity and a root view measures whether the keyboard covers the screen.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 */
public class InputValidator {

    /**
     * Both fields are used only by isKeyboardShown.
     */
    private final Activity activity;
    private final View root;

    public InputValidator(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    // 隐藏软键盘
    public static void hideSoftInput(EditText editText, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    // 被遮挡的高度超过屏幕1/4即认为软键盘弹出
    public boolean isKeyboardShown() {
        Rect rect = new Rect();
        root.getWindowVisibleDisplayFrame(rect);
        // For a 1920px screen with the visible frame ending at 1100, hidden is 820, above 480, so
        // the keyboard counts as shown.
        int hidden = root.getRootView().getHeight() - rect.bottom;
        return hidden > activity.getResources().getDisplayMetrics().heightPixels / 4;
    }
}
