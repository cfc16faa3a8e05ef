/*
 * Keeps one shared, non-cancelable progress dialog. create replaces any previous dialog, and show
 * and dismiss act only when the dialog exists and is not already in the target state.
 */
package dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载对话框
 */
public class LoadingDialogs {

    private static ProgressDialog dialog;

    public static void create(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
    }

    public static void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
