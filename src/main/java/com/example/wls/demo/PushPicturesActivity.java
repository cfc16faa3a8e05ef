/*
 * Lets the user pick up to three pictures, compresses them on a background thread, uploads them
 * one after another, and then publishes a post carrying the comma-joined server paths with the
 * title text, group id and last known coordinates. Picked paths are kept in pictureList for the
 * grid, and the compressed files are appended to pictureFiles in picking order. Removing a picture
 * cuts both lists at the same index. Submitting starts uploadNextPicture, and each upload callback
 * appends the returned path to uploadedUrls, advances uploadIndex and starts the next upload;
 * after the last file it calls submitPost. A one-shot location request fills latitude and
 * longitude whenever its listener fires.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.PictureGridAdapter;

import base.BaseActivity;

import dialog.ListenerContract;
import dialog.LoadingDialogs;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bds.hys.app.R;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;
import com.umeng.socialize.UMShareAPI;

import permission.PermissionHelper;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import imagelib.ImageCompressor;
import imagelib.SelectPictureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiConstants.ApiUrls;
import util.FileUtils;
import util.InputValidator;
import util.ToastUtils;
import util.UserManager;

/**
 * 发布图片界面
 * Activity.RESULT_OK => -1 ，Activity.RESULT_CANCEL => 0；一般自定义的 resultCode 从 1 开始；
 */
public class PushPicturesActivity extends BaseActivity implements ListenerContract.BackPressListener {
    private static final int REQUEST_PICK = 0;
    /**
     * Paths shown in the grid, in the order they were picked; the grid adapter is built on this
     * same list.
     */
    private List<String> pictureList;
    private GridView gridView;
    private PictureGridAdapter adapter;
    private EditText titleEdit;
    private LinearLayout rootLayout;
    private TextView countText;
    /**
     * Compressed files appended by the compression thread; submit is refused while this list is
     * empty, so at least one compression must have finished first.
     */
    private List<File> pictureFiles;
    private String classifyId;
    private ProgressDialog progressDialog;
    String draftPath;

    public LocationClient locationClient = null;
    /**
     * Built when the field is initialised, so it already exists when startLocation registers it.
     */
    public BDLocationListener locationListener = new PictureLocationReceiver();
    /**
     * Latitude and longitude stay 0.0 until the first fix arrives, and submitPost sends whatever
     * they hold at that moment.
     */
    private double latitude;
    private double longitude;
    /**
     * Index into pictureFiles of the upload in flight; it is set back to 0 after the post finishes
     * or after an upload fails, so the next submit starts again from the first file.
     */
    private int uploadIndex = 0;
    private String uniqueId;
    /**
     * Server paths joined with commas across the upload chain; when uploadIndex is 0 the value is
     * replaced rather than appended to, which drops any list left from an earlier attempt.
     */
    private String uploadedUrls = "";

    @Override
    protected int getViewResid() {
        return R.layout.activity_push_pictures;
    }

    @Override
    public void init() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        titleEdit = (EditText) findViewById(R.id.push_title);
        classifyId = getIntent().getStringExtra("classify_id");
        TextView title = (TextView) findViewById(R.id.title_view);
        title.setText("图片");
        gridView = (GridView) findViewById(R.id.img_grid_view);
        pictureList = new ArrayList<>();
        adapter = new PictureGridAdapter(pictureList);
        gridView.setAdapter(adapter);
        pictureFiles = new ArrayList<>();
        countText = (TextView) findViewById(R.id.id_number_tv);
        rootLayout = (LinearLayout) findViewById(R.id.push_lin);
        // The launching screen may pass pictures that were already chosen; they are handled the
        // same way as a result from the picker in onActivityResult.
        ArrayList<String> selectedPicture = (ArrayList<String>) getIntent().getSerializableExtra("intent_selected_picture");
        if (selectedPicture != null) {
            pictureList.addAll(selectedPicture);
            gridView.setAdapter(adapter);
            adapter.setData(pictureList);
            compressPictures(selectedPicture);
        }
        setupSubmitButton();
        startLocation();
        // uniqueId is five random numbers from 0 to 99, written one after another, followed by the
        // millisecond clock; for example, draws of 7, 42, 0, 99 and 13 give "74209913" before the
        // clock digits.
        StringBuilder idBuilder = new StringBuilder();
        Random random = new Random(System.currentTimeMillis());
        for (int i = 0; i < 5; i++) {
            idBuilder.append(random.nextInt(100));
        }
        uniqueId = idBuilder.append(System.currentTimeMillis()).toString();

        //相片的条目数据
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Cell 3 would be a fourth picture, so tapping it only shows the three-picture
                // limit.
                if (position == 3) {
                    Toast.makeText(AppContext.getInstance(), "最多3张", Toast.LENGTH_SHORT).show();
                } else {
                    // The cell just past the last picture opens the picker, which is allowed 3
                    // minus the current count; with one picture held it may return two more.
                    // Nothing opens unless both the camera and the storage checks pass.
                    if (position == pictureList.size() && pictureList.size() <= 3) {
                        PermissionHelper permissionHelper = new PermissionHelper();
                        if (permissionHelper.checkCameraPermission(PushPicturesActivity.this) && permissionHelper.checkStoragePermission(PushPicturesActivity.this)) {
                            startActivityForResult(new Intent(PushPicturesActivity.this, SelectPictureActivity.class)
                                    .putExtra("intent_max_num", 3 - pictureList.size())
                                    .putExtra("picture", true), REQUEST_PICK);
                        }
                    } else if (pictureList.size() <= 3) {
                        // Any other cell is an existing picture, and deleting it needs
                        // confirmation.
                        new AlertDialog.Builder(PushPicturesActivity.this).setTitle("确定删除这张图片？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both lists are cut at the same position, so the Nth file
                                        // stays the one that matches the Nth grid picture.
                                        pictureList.remove(position);
                                        pictureFiles.remove(position);
                                        adapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }
        });
        //输入的文本数目
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length of the title, for example "12" after twelve characters.
                countText.setText(s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 设置提交按钮
     */
    private void setupSubmitButton() {
        TextView submitTv = (TextView) findViewById(R.id.bt_right_tv);
        submitTv.setText(getString(R.string.push));
        // The label is set on bt_right_tv, while the click listener is attached to the bt_right_to
        // view.
        findViewById(R.id.bt_right_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before the upload starts if it is showing.
                if (new InputValidator(PushPicturesActivity.this, rootLayout).isKeyboardShown()) {
                    ((InputMethodManager) PushPicturesActivity.this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (pictureFiles.size() <= 0) {
                    Toast.makeText(AppContext.getInstance(), getString(R.string.content_null), Toast.LENGTH_SHORT).show();
                } else {
                    // Starts the chain at the current uploadIndex, which is 0 unless a chain is
                    // already under way.
                    uploadNextPicture();
                }
            }
        });
    }

    /**
     * 上传图片到服务器
     */
    private void uploadNextPicture() {
        if (uploadIndex < pictureFiles.size()) {
            // Each upload gets a fresh callback; its constructor and onBefore only create and show
            // the loading dialog when uploadIndex is 0.
            new HttpRequest(ApiUrls.UPLOAD_IMAGE).upload(new HttpParams(), pictureFiles.get(uploadIndex), null, new PictureUploadCallback<>(String.class));
        }
    }

    /**
     * 上传内容到服务器
     */
    private void submitPost(String imagePath) {
        String title = titleEdit.getText().toString().trim();
        HttpRequest httpRequest = new HttpRequest(ApiUrls.PUBLISH_POST);
        HttpParams httpParams = new HttpParams();
        // type is "2" whenever imagePath is non-empty, whatever the title is, and "1" only when
        // imagePath is empty; for example, an empty title with "a.jpg" still gives "2".
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(imagePath)) {
            httpParams.put("type", "2");
        } else if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(imagePath)) {
            httpParams.put("type", "2");
        } else {
            httpParams.put("type", "1");
        }
        httpParams.put("group_id", classifyId);
        httpParams.put("content", title);
        httpParams.put("lng", String.valueOf(longitude));
        httpParams.put("lat", String.valueOf(latitude));
        httpParams.put("image_url", imagePath);
        // On success PictureSubmitCallback refreshes the channel screen, if one is open, and
        // finishes this screen.
        httpRequest.post(httpParams, new PictureSubmitCallback<>(String.class), false);
    }

    // 点击事件
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with null data is ignored completely, including the hand-off to the share SDK.
        if (data != null) {
            // The share SDK sees every result with data before the picture handling below.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {// Activity.RESULT_OK => -1
                ArrayList<String> selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
                if (selectedPicture != null) {
                    Log.e("selectedPicture", selectedPicture.toString());
                    // New picks are added after the existing ones, and only the new ones are
                    // compressed, so pictureFiles grows in the same order as pictureList.
                    pictureList.addAll(selectedPicture);
                    gridView.setAdapter(adapter);
                    adapter.setData(pictureList);
                    compressPictures(selectedPicture);
                }
            }
        }
    }

    /**
     * Created while the activity is being constructed, so it is bound to the main looper; the
     * compression thread's message is therefore handled on the UI thread, where the dialog is
     * built and shown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A new dialog is built for each message, and progressDialog keeps only the latest
            // one.
            progressDialog = new ProgressDialog(PushPicturesActivity.this);
            //去除dialog的标题
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //点击外面区域不会让dialog消失
            progressDialog.setCanceledOnTouchOutside(false);
            //设置进度条样式：圆形进度条
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("图片正在压缩...");
            progressDialog.show();//显示
        }
    };

    /**
     * Does nothing if no dialog was created or if it has already been closed.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 只是压缩选中的图片
     *
     * @param selectedPicture
     */
    private void compressPictures(final ArrayList<String> selectedPicture) {
        // Compression and the one-second pauses run off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                for (int i = 0; i < selectedPicture.size(); i++) {
                    try {
                        if (i == 0) {
                            // The first iteration asks the handler to show the "compressing"
                            // dialog.
                            handler.sendMessage(new Message());
                        }
                        // Each compressed file is appended to the shared pictureFiles list, in the
                        // order of the selection.
                        pictureFiles.add(ImageCompressor.compressToFile(selectedPicture.get(i), 220));
                        // The dialog closes after the last file is compressed, before the final
                        // pause. With three pictures this happens at i = 2. With a single picture
                        // both checks are true, and the second call finds the dialog already
                        // closed.
                        if (i == selectedPicture.size() - 1) {
                            dismissProgress();
                        }
                        // Pauses for one second after each picture, including the last.
                        Thread.sleep(1000);
                        if (selectedPicture.size() == 1) {
                            dismissProgress();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The loop below returns once it has run what this thread posted, so the thread ends.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void onBack(int type) {
        // Deletes the cropped-image folder under external storage before closing.
        FileUtils.deleteFile(new File(Environment.getExternalStorageDirectory(), "/bendishuo/cropImg"));
        finish();
    }

    /**
     * 定位服务
     */
    private void startLocation() {
        PermissionHelper helper = new PermissionHelper();
        // Location is requested only if permission is already granted; otherwise the coordinates
        // stay 0.0.
        if (helper.checkLocationPermission(this)) {
            //声明LocationClient类
            locationClient = new LocationClient(getApplicationContext());
            //注册监听函数
            locationClient.registerLocationListener(locationListener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //可选，默认gcj02，设置返回的定位结果坐标系
            option.setCoorType("bd09ll");
            //可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            option.setScanSpan(0);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setLocationNotify(true);
            option.setIsNeedLocationDescribe(true);
            option.setIsNeedLocationPoiList(true);
            option.setIgnoreKillProcess(false);
            //可选，默认false，设置是否收集CRASH信息，默认收集
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false);
            //需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
            locationClient.setLocOption(option);
            //调用LocationClient的start()方法，便可发起定位请求
            locationClient.start();
        }
    }

    // 获取经纬度
    public class PictureLocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // The fix is also stored in UserManager, so other screens can read it.
                UserManager.getInstance().setLatitude(latitude);
                UserManager.getInstance().setLongitude(longitude);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // locationClient is only non-null if startLocation got past the permission check.
        if (this.locationClient != null) {
            this.locationClient.stop();
        }
        super.onDestroy();
    }

    // 上传进度监听
    private class PictureUploadCallback<T> extends JsonCallback<T> {
        public PictureUploadCallback(Class<T> clazz) {
            super(clazz);
            // The constructor runs once per upload, and only the first one creates the dialog.
            if (uploadIndex == 0) {
                LoadingDialogs.create(PushPicturesActivity.this, "正在上传");
            }
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
            if (uploadIndex == 0) {
                // Shown only for the first request; later uploads run while it stays open.
                LoadingDialogs.show();
            }
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
            // Closes the dialog when the last file's request completes; with three files this
            // happens at index 2.
            if (uploadIndex == pictureFiles.size() - 1) {
                LoadingDialogs.dismiss();
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, Response response) {
            // The reply is parsed as JSON and image_path is read from it. If parsing fails,
            // uploadedUrls is left unchanged, but the chain below still moves on.
            String backUrl = t.toString();
            try {
                JSONObject jsonObject = new JSONObject(backUrl);
                String url = jsonObject.getString("image_path");
                // For example, the paths "a", "b" and "c" build up to "a,b,c" over three
                // responses.
                if (uploadIndex == 0) {
                    uploadedUrls = url;
                } else {
                    uploadedUrls = uploadedUrls + "," + url;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("backUrl", uploadedUrls);
            // After the last file the joined paths are posted; otherwise the index moves forward
            // and the next file is uploaded.
            if (uploadIndex == pictureFiles.size() - 1) {
                submitPost(uploadedUrls);
            } else {
                uploadIndex++;
                uploadNextPicture();
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
            // The reset below hides this failure from onAfter's last-picture check, so the dialog
            // is closed here.
            LoadingDialogs.dismiss();
            uploadIndex = 0;
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            //上传进度监听
            Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
        }
    }

    // 上传综合接口的监听
    private class PictureSubmitCallback<T> extends JsonCallback<T> {
        public PictureSubmitCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
            // Runs after both success and failure, so a later submit uploads from the first file
            // again.
            uploadIndex = 0;
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.show(AppContext.getInstance(), getMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Toast.makeText(AppContext.getInstance(), getString(R.string.upload_s), Toast.LENGTH_SHORT).show();
            if (ChannelDetailActivity.instance != null) {
                ChannelDetailActivity.instance.refresh();
            }
            finish();
        }
    }
}
