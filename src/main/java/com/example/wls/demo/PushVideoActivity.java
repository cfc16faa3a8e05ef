/*
 * Shows a recorded video with its cover image and publishes it as a type "3" post. Tapping submit
 * hands the local video and cover paths to VideoEditorLauncher. onVideoUploaded then stores the
 * video URL and uploads the cover PNG, and the cover's returned image_path is posted together with
 * that URL, the title, the group id and the coordinates. The public static instance points at the
 * live screen from init until onDestroy. A one-shot location request fills latitude and longitude.
 */
package com.example.wls.demo;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import dialog.LoadingDialogs;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bds.hys.app.R;
import com.bumptech.glide.Glide;
import com.lzy.okhttputils.model.HttpParams;

import permission.PermissionHelper;

import fm.jiecao.jcvideoplayer_lib.customview.JCVideoPlayerStandard;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import qupai.ui.config.VideoEditorLauncher;

import util.ApiConstants.ApiUrls;
import util.ToastUtils;
import util.UserManager;

public class PushVideoActivity extends BaseActivity {
    private EditText titleEdit;
    /**
     * Local video and cover paths come from the intent; pngUrl is read as a file both for the
     * thumbnail and for the cover upload.
     */
    private String videoUrl;
    private String pngUrl;
    private TextView countText;
    private JCVideoPlayerStandard videoPlayer;

    public LocationClient locationClient = null;
    public BDLocationListener locationListener = new VideoLocationReceiver();
    private double latitude;
    private double longitude;
    private String classifyId;
    /**
     * Set by onVideoUploaded and read when the cover upload returns, so the post carries both
     * URLs.
     */
    private String uploadedVideoUrl = "";

    /**
     * Set in init and cleared in onDestroy; null means no publishing screen is open.
     */
    public static PushVideoActivity instance = null;

    @Override
    protected int getViewResid() {
        return R.layout.activity_push_video;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        instance = this;
        pngUrl = getIntent().getStringExtra("pngUrl");
        videoUrl = getIntent().getStringExtra("videoUrl");
        classifyId = getIntent().getStringExtra("classify_id");
        Log.e("videoFile收到", videoUrl);
        Log.e("pngUrl收到", pngUrl);
        titleEdit = (EditText) findViewById(R.id.push_title);
        countText = (TextView) findViewById(R.id.id_number_tv);
        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.video_png);
        // The cover thumbnail is loaded only if the player accepts the video path.
        if (videoPlayer.setUp(videoUrl, 0, "")) {
            Glide.with(this).load(new File(pngUrl)).centerCrop().into(videoPlayer.thumbImageView);
        }
        TextView submitTv = (TextView) findViewById(R.id.bt_right_tv);
        submitTv.setText(getString(R.string.push));
        TextView titleTv = (TextView) findViewById(R.id.title_view);
        titleTv.setText("小视频");
        startLocation();
    }

    /**
     * Only the video URL is kept; the post is sent later, once the cover upload returns its path.
     */
    public void onVideoUploaded(String fileUrl, String videoUrl) {
        uploadedVideoUrl = videoUrl;
        uploadCover();
    }

    private void uploadCover() {
        // The cover goes through the same image-upload endpoint that the picture screen uses.
        new HttpRequest(ApiUrls.UPLOAD_IMAGE).upload(new HttpParams(), new File(pngUrl), null, new VideoUploadCallback<>(String.class));
    }

    private void submitVideoPost(String imageUrl, String videoUrl) {
        String content = titleEdit.getText().toString().trim();
        HttpRequest httpRequest = new HttpRequest(ApiUrls.PUBLISH_POST);
        HttpParams httpParams = new HttpParams();
        httpParams.put("type", "3");
        httpParams.put("group_id", classifyId);
        httpParams.put("content", content);
        // Coordinates are 0.0 if no location fix has arrived yet.
        httpParams.put("lng", String.valueOf(longitude));
        httpParams.put("lat", String.valueOf(latitude));
        httpParams.put("image_url", imageUrl);
        httpParams.put("video_url", videoUrl);
        httpRequest.post(httpParams, new VideoSubmitCallback<>(String.class), false);
    }

    @Override
    protected void DownLoadData() {
        super.DownLoadData();
        // The title counter is attached here rather than in init.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countText.setText(s.length() + "");
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // 点击事件
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                // Submit passes only the local paths; publishing continues when onVideoUploaded is
                // called.
                VideoEditorLauncher.getInstance().uploadVideo(this, videoUrl, pngUrl);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // instance is cleared before the location client stops.
        instance = null;
        if (this.locationClient != null) {
            this.locationClient.stop();
        }
    }

    private void startLocation() {
        PermissionHelper helper = new PermissionHelper();
        if (helper.checkLocationPermission(this)) {
            // 声明LocationClient类
            locationClient = new LocationClient(getApplicationContext());
            // 注册监听函数
            locationClient.registerLocationListener(locationListener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //可选，默认gcj02，设置返回的定位结果坐标系
            option.setCoorType("bd09ll");
            //可选，默认0，即仅定位一次，设置发起定位请求间隔需要大于等于1000ms才是有效的
            option.setScanSpan(0);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setLocationNotify(true);
            option.setIsNeedLocationDescribe(true);
            option.setIsNeedLocationPoiList(true);
            option.setIgnoreKillProcess(false);
            // 可选，默认false，设置是否收集CRASH信息，默认收集
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false);
            //需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
            locationClient.setLocOption(option);
            //调用LocationClient的start()方法，便可发起定位请求
            locationClient.start();
        }
    }

    public class VideoLocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                UserManager.getInstance().setLatitude(latitude);
                UserManager.getInstance().setLongitude(longitude);
            }
        }
    }

    private class VideoUploadCallback<T> extends JsonCallback<T> {
        public VideoUploadCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, Response response) {
            // The cover reply's image_path and the stored video URL are posted together.
            String backUrl = t.toString();
            try {
                // If the reply cannot be parsed or lacks image_path, no post is submitted and the
                // loading dialog is closed.
                JSONObject jsonObject = new JSONObject(backUrl);
                String imageUrl = jsonObject.getString("image_path");
                submitVideoPost(imageUrl, uploadedVideoUrl);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(AppContext.getInstance(), "上传失败", Toast.LENGTH_SHORT).show();
                LoadingDialogs.dismiss();
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
            // Closes the shared loading dialog, since no post follows a failed cover upload.
            LoadingDialogs.dismiss();
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
        }
    }

    // 上传综合接口的监听
    private class VideoSubmitCallback<T> extends JsonCallback<T> {
        public VideoSubmitCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
            // Runs after both success and failure, so the dialog closes either way.
            LoadingDialogs.dismiss();
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.show(AppContext.getInstance(), getMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // On success the channel screen is refreshed, if one is open, and this screen closes.
            Toast.makeText(AppContext.getInstance(), getString(R.string.upload_s), Toast.LENGTH_SHORT).show();
            if (ChannelDetailActivity.instance != null) {
                ChannelDetailActivity.instance.refresh();
            }
            finish();
        }
    }
}
