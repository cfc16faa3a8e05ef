/*
 * Dialog that shows itself on construction with a follow toggle and a share button. Share builds a
 * plain-text system share from the content set through setShareContent, then calls onShareOk. The
 * follow button sends userId to FOLLOW and passes the returned state to setOnShare. Both paths
 * close the dialog first.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bds.hys.app.R;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConstants;
import util.ToastUtils;

/**
 * 分享框，创建即显示：关注/取消关注该用户，或用系统分享发出分享内容。
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    public interface ShareListener {
        void setOnShare(int isFollow);

        void onShareOk();
    }

    private ShareListener shareListener;
    private String userId, text, title, from, url;

    public ShareDialog(Context context, int style, int isFollow, int count) {
        super(context, style);
        setContentView(R.layout.dialog_share);
        TextView follow = (TextView) findViewById(R.id.share_follow);
        // isFollow 0 means not yet followed, so the button offers to follow; any other value
        // offers to unfollow.
        follow.setText(isFollow == 0 ? "关注" : "取消关注");
        follow.setOnClickListener(this);
        findViewById(R.id.share_send).setOnClickListener(this);
        show();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        // 分享类型和图片只有分享服务用得到，系统分享只发文字
    }

    public void setShareContent(String text, String title, String imageUrl, String from, String url) {
        this.text = text;
        this.title = title;
        this.from = from;
        this.url = url;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.share_send) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, text + "\n" + from + " " + url);
            // FLAG_ACTIVITY_NEW_TASK allows starting the chooser from the dialog's context even
            // when that context is not an Activity.
            getContext().startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Called once the chooser is launched, not when a target app confirms the share.
            if (shareListener != null) shareListener.onShareOk();
            return;
        }
        HttpParams params = new HttpParams();
        params.put("follow_id", userId);
        new HttpRequest(ApiConstants.ApiUrls.FOLLOW).execute(params, new JsonCallback<String>(String.class) {
            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                ToastUtils.show(getContext(), getMessage());
            }

            @Override
            public void onResponse(boolean isFromCache, String state, Request request, @Nullable Response response) {
                ToastUtils.show(getContext(), getMessage());
                if (shareListener != null) shareListener.setOnShare(Integer.parseInt(state));
            }
        }, false);
    }
}
