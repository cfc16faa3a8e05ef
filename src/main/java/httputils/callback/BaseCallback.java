/*
 * JsonCallback that shows a "please wait" progress dialog on the given activity when the request
 * starts. It closes the dialog in onAfter, which runs after both success and failure.
 */
package httputils.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.Nullable;

import com.lzy.okhttputils.request.BaseRequest;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求进行中在给定界面上显示进度框的 JsonCallback。
 */
public abstract class BaseCallback<T> extends JsonCallback<T> {
    private final Activity activity;
    private ProgressDialog dialog;

    public BaseCallback(Activity activity, Class<T> clazz) {
        super(clazz);
        this.activity = activity;
    }

    public BaseCallback(Activity activity, Type type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        // No dialog is shown for a finishing activity; the field then stays null, so onAfter skips
        // the dismiss.
        if (!activity.isFinishing()) {
            dialog = ProgressDialog.show(activity, null, "请稍候...");
        }
    }

    @Override
    public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onAfter(isFromCache, t, call, response, e);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
