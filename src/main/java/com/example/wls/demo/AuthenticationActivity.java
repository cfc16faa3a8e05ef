/*
 * Runs the identity verification form: it shows the user's profile, lets them pick and compress
 * front and back ID photos, then uploads both and submits the form. Photos come from
 * SelectPictureActivity. onActivityResult shows the picked image, and compressPicture writes
 * frontFile or backFile on a worker thread, chosen by isFrontSelected. Submit checks the fields
 * and both files, then uploads the front file. UploadCallback counts responses in uploadCount: it
 * stores frontAid, starts the back upload, stores backAid and calls onUploadsFinished, which posts
 * the form with both ids. Each upload or submit failure resets uploadCount to 0, so the next
 * submit starts again from the front.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.PersonBeen;

import com.bds.hys.app.R;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;

import permission.PermissionHelper;

import httputils.callback.BaseCallback;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import imagelib.ImageCompressor;
import imagelib.ImageLoader;
import imagelib.SelectPictureActivity;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiConstants;
import util.ToastUtils;

public class AuthenticationActivity extends BaseActivity {

    /**
     * Request code for the picture picker; onActivityResult does not compare it and handles any OK
     * result that carries the picture extra.
     */
    private static final int REQUEST_CODE_PICTURE = 11;
    private LinearLayout openLinear;
    private Button submitButton;
    private ScrollView scrollView;
    private TextView titleView;
    private ImageView headImage, frontIdImage, backIdImage;
    private TextView nameView, descView, statesView;
    private EditText nameEdit, idCardEdit, phoneEdit;
    private PersonBeen personBeen;
    private PermissionHelper permissionChecker;
    /**
     * Which slot the next picked photo fills. It is set just before the picker opens and read
     * again in onActivityResult and on the compression thread.
     */
    private boolean isFrontSelected;

    /**
     * Compressed photo files; submit goes ahead only when both are non-null.
     */
    private File frontFile = null;
    private File backFile = null;
    /**
     * Upload responses handled in the current submit: 0 before the front reply, 1 while the back
     * upload runs, 2 once both ids are parsed.
     */
    private int uploadCount = 0;
    private ProgressDialog progressDialog;
    /**
     * Attachment ids parsed from the upload replies and sent as front_aid and back_aid.
     */
    private String frontAid = "";
    private String backAid = "";
    /**
     * Replaced in init by the "status" extra, which getStringExtra returns as null when the extra
     * is absent.
     */
    private String status = "0";

    @Override
    protected int getViewResid() {
        return R.layout.activity_authentication;
    }

    @Override
    protected void init() {
        super.init();

        personBeen = AppContext.getInstance().getPersonBeen();
        permissionChecker = new PermissionHelper();

        status = getIntent().getStringExtra("status");
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.scrollTo(0, 0);

        titleView = (TextView) findViewById(R.id.title_view);

        openLinear = (LinearLayout) findViewById(R.id.open_linear);
        openLinear.setVisibility(View.VISIBLE);

        submitButton = (Button) findViewById(R.id.submit);

        headImage = (ImageView) findViewById(R.id.auth_headImg);
        frontIdImage = (ImageView) findViewById(R.id.auth_f_id_top);
        backIdImage = (ImageView) findViewById(R.id.auth_f_id_bot);

        nameView = (TextView) findViewById(R.id.auth_name);
        descView = (TextView) findViewById(R.id.auth_desc);
        statesView = (TextView) findViewById(R.id.auth_states);
        nameEdit = (EditText) findViewById(R.id.auth_f_name);
        idCardEdit = (EditText) findViewById(R.id.auth_f_idc);
        phoneEdit = (EditText) findViewById(R.id.auth_f_phone);

        // The profile request is made while the screen is built; its callback fills the avatar,
        // name and description.
        loadPersonInfo();
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;

            case R.id.submit:

                // Checks run in order: name, ID number, phone, front file, back file. The first
                // missing item shows its message and stops the submit.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtils.show(AppContext.getInstance(), "请填写真实姓名");
                    return;
                }

                if (TextUtils.isEmpty(idCardEdit.getText().toString().trim())) {
                    ToastUtils.show(AppContext.getInstance(), "请填写身份证号");
                    return;
                }

                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    ToastUtils.show(AppContext.getInstance(), "请填写电话号码");
                    return;
                }

                if (frontFile == null) {
                    ToastUtils.show(AppContext.getInstance(), "请上传证件正面");
                    return;
                }

                if (backFile == null) {
                    ToastUtils.show(AppContext.getInstance(), "请上传证件反面");
                    return;
                }
                // Only the front file is uploaded here. The back upload starts from UploadCallback
                // after the front reply, so the two never run at the same time.
                new HttpRequest(ApiConstants.ApiUrls.UPLOAD_ATTACHMENT).upload(new HttpParams(), frontFile, null,
                        new UploadCallback<String>(this, String.class));
                break;
            // Hides the intro panel and shows the form, its scroll view and the submit button.
            case R.id.open_ok:
                titleView.setText(getString(R.string.identification));
                openLinear.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                break;
            case R.id.auth_f_id_top_linear:
                // The picker opens only when both the camera and storage checks return true;
                // otherwise this click does nothing more.
                if (permissionChecker.checkCameraPermission(this)) {
                    if (permissionChecker.checkStoragePermission(this)) {
                        // Must be set before the picker returns, because the result and the
                        // compression thread both read it to choose the front slot.
                        isFrontSelected = true;
                        startActivityForResult(new Intent(AuthenticationActivity.this, SelectPictureActivity.class)
                                .putExtra("intent_max_num", 1)
                                .putExtra("picture", true), REQUEST_CODE_PICTURE);
                    }
                }
                break;
            case R.id.auth_f_id_bot_linear:
                if (permissionChecker.checkCameraPermission(this)) {
                    if (permissionChecker.checkStoragePermission(this)) {
                        isFrontSelected = false;
                        startActivityForResult(new Intent(AuthenticationActivity.this, SelectPictureActivity.class)
                                .putExtra("intent_max_num", 1)
                                .putExtra("picture", true), REQUEST_CODE_PICTURE);
                    }
                }
                break;
        }
    }

    private class SubmitCallback<T> extends JsonCallback<T> {

        public SubmitCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, okhttp3.Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // The counter is reset so the next submit uploads both photos again, and their new ids
            // overwrite the old ones.
            ToastUtils.show(AppContext.getInstance(), getMessage());
            uploadCount = 0;
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            ToastUtils.show(AppContext.getInstance(), "提交成功，请等待审核！");
            uploadCount = 0;
            // A successful submit closes the screen.
            AuthenticationActivity.this.finish();
        }
    }

    /**
     * Runs only after both ids are parsed. It posts the trimmed field values with the two
     * attachment ids.
     */
    private void onUploadsFinished() {
        HttpParams params = new HttpParams();
        params.put("name", nameEdit.getText().toString().trim());
        params.put("id_card", idCardEdit.getText().toString().trim());
        params.put("phone", phoneEdit.getText().toString().trim());
        params.put("front_aid", frontAid);
        params.put("back_aid", backAid);
        new HttpRequest(ApiConstants.ApiUrls.AUTHENTICATION).post(params, new SubmitCallback<String>(String.class), false);
    }

    private class UploadCallback<T> extends BaseCallback<T> {


        public UploadCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, okhttp3.Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);

        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, Response response) {

            // Every square bracket is removed, so a reply such as [{"aid":"7"}] parses as the
            // object {"aid":"7"}.
            String reply = (String) t;
            reply = reply.replace("[", "");
            reply = reply.replace("]", "");

            // Before the increment, 0 means the front response. After it, 2 means the back
            // response. A parse failure stops the flow, as an upload error does.
            if (uploadCount == 0) {
                try {
                    JSONObject json = new JSONObject(reply);
                    frontAid = json.getString("aid");

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AppContext.getInstance(), "上传失败", Toast.LENGTH_SHORT).show();
                    uploadCount = 0;
                    return;
                }
            }
            // After the front reply the count becomes 1 and the back upload starts; after the back
            // reply it becomes 2 and the form is submitted.
            uploadCount++;
            if (uploadCount == 1) {
                // A new callback instance, but the counter and ids are activity fields, so the
                // count carries on from 1.
                new HttpRequest(ApiConstants.ApiUrls.UPLOAD_ATTACHMENT).upload(new HttpParams(), backFile, null,
                        new UploadCallback<String>(AuthenticationActivity.this, String.class));
            } else if (uploadCount == 2) {
                try {
                    JSONObject json = new JSONObject(reply);
                    backAid = json.getString("aid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AppContext.getInstance(), "上传失败", Toast.LENGTH_SHORT).show();
                    uploadCount = 0;
                    return;
                }
                onUploadsFinished();
            }
        }

        @Override
        public void onError(boolean isFromCache, okhttp3.Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
            uploadCount = 0;
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Nothing happens when the result is not OK or carries no intent. Only the first selected
        // path is used.
        if (intent != null) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> selectedPicture = (ArrayList<String>) intent.getSerializableExtra("intent_selected_picture");
                if (selectedPicture != null) {
                    Log.e("selectedPicture", selectedPicture.toString());
                    if (isFrontSelected) {
                        ImageLoader.displayLocalImage(AppContext.getInstance(), selectedPicture.get(0), frontIdImage);
                        compressPicture(selectedPicture.get(0));
                    } else {
                        ImageLoader.displayLocalImage(AppContext.getInstance(), selectedPicture.get(0), backIdImage);
                        compressPicture(selectedPicture.get(0));
                    }
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor on the main thread, so handleMessage runs there even
     * when the message comes from the worker thread. Each message creates a new dialog and stores
     * it in progressDialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            progressDialog = new ProgressDialog(AuthenticationActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("图片正在压缩...");
            progressDialog.show();
        }
    };

    private void compressPicture(final String path) {

        // Compression runs off the main thread. isFrontSelected is read when the thread runs,
        // which decides whether frontFile or backFile is written.
        new Thread(new Runnable() {
            public void run() {
                // Gives this worker thread its own looper, which the quit and loop pair at the end
                // then ends.
                Looper.prepare();
                try {
                    // The message is sent before compressing, so the "compressing" dialog appears
                    // while the work runs.
                    handler.sendMessage(new Message());
                    if (isFrontSelected) {
                        frontFile = ImageCompressor.compressToFile(path, 220);
                    } else {
                        backFile = ImageCompressor.compressToFile(path, 220);
                    }
                    // After compressing, the thread waits one second and then dismisses the dialog
                    // from this worker thread.
                    Thread.sleep(1000);
                    dismissProgress();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The loop below returns once it has run what this thread posted, so the thread ends.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    private void dismissProgress() {
        // Does nothing when no dialog has been created yet or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void loadPersonInfo() {
        HttpParams params = new HttpParams();
        HttpRequest request = new HttpRequest(ApiConstants.ApiUrls.PERSON_INFO);
        // The reply is parsed straight into a PersonBeen.
        request.execute(params, new PersonInfoCallback(PersonBeen.class), false);
    }

    private class PersonInfoCallback<T> extends JsonCallback<T> {

        public PersonInfoCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Replaces the profile taken from AppContext in init with the one just fetched, then
            // fills the header views from it.
            personBeen = (PersonBeen) t;
            ImageLoader.displayImage(AuthenticationActivity.this.getApplicationContext(),
                    personBeen.getAvatar(), headImage);
            nameView.setText(personBeen.getUsername());
            descView.setText(personBeen.getDescribe());
        }
    }


}
