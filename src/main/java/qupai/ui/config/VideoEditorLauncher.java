/*
 * Uploads a recorded video file to the UPLOAD_VIDEO endpoint while a loading dialog is shown. On
 * success it hands the returned file and playback URLs to the live PushVideoActivity instance; on
 * error it shows the callback's message and dismisses the dialog.
 */
package qupai.ui.config;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.example.wls.demo.PushVideoActivity;
import com.lzy.okhttputils.model.HttpParams;

import java.io.File;

import dialog.LoadingDialogs;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import util.ApiConstants.ApiUrls;
import util.ToastUtils;

/**
 * 小视频上传：视频文件传到服务器，成功后交给发布界面（上传封面并发帖）
 */
public class VideoEditorLauncher {
    /**
     * Eagerly created single instance.
     */
    private static final VideoEditorLauncher INSTANCE = new VideoEditorLauncher();

    public static VideoEditorLauncher getInstance() {
        return INSTANCE;
    }

    public void uploadVideo(final Activity activity, String video, String png) {
        LoadingDialogs.create(activity, "正在上传");
        LoadingDialogs.show();
        // Sends empty form parameters plus the video file; the response is parsed into VideoUrls.
        new HttpRequest(ApiUrls.UPLOAD_VIDEO).upload(new HttpParams(), new File(video), null, new JsonCallback<VideoUrls>(VideoUrls.class) {
            @Override
            public void onResponse(boolean isFromCache, VideoUrls urls, Request request, @Nullable Response response) {
                // When no PushVideoActivity instance is live, the uploaded URLs are dropped.
                if (PushVideoActivity.instance != null) {
                    PushVideoActivity.instance.onVideoUploaded(urls.file_url, urls.video_url);
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // The base handler runs first, before getMessage is read for the toast.
                super.onError(isFromCache, call, response, e);
                ToastUtils.show(activity, getMessage());
                LoadingDialogs.dismiss();
            }
        });
    }

    // 上传应答：文件地址和播放地址
    static class VideoUrls {
        String file_url;
        String video_url;
    }
}
