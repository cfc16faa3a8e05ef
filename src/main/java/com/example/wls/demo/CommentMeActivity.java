/*
 * Shows the discussions addressed to the signed-in user as a paged list with pull-to-refresh and
 * load-more, lets the user clear every loaded item, and lets them reply to one item with text plus
 * up to three pictures. init builds the views and asks for page 1, while onRefresh and onLoadMore
 * move the shared page counter. DiscussListCallback clears the list for page 1 and appends for
 * later pages. A reply starts in onReplySelected, which records targetId. The send button then
 * posts at once, or first uploads the compressed files one by one through ImageUploadCallback,
 * which adds a token per file to content before publishComment runs. imagePaths gets new picks at
 * once, while imageFiles is filled by a background compression thread.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.DiscussAdapter;

import base.Analytics;
import base.BaseActivity;

import bean.MyDiscussBean;

import com.bds.hys.app.R;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.emoji.FaceFragment;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;

import permission.PermissionHelper;

import fragment.MineFragment;

import httputils.callback.BaseCallback;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import imagelib.ImageCompressor;
import imagelib.ImageLoader;
import imagelib.SelectPictureActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiConstants.ApiUrls;
import util.DensityUtils;
import util.InputValidator;
import util.ToastUtils;
import util.UserManager;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerItemEvents;
import util.recyclerUtils.SwipeRefreshHelper;

public class CommentMeActivity extends BaseActivity implements DiscussAdapter.ReplyListener, LoginDialog.LoginListener,
        MyRecyclerView.LoadMoreListener, RecyclerItemEvents.ItemClickListener, SwipeRefreshHelper.RefreshListener {
    /**
     * Request code given to startActivityForResult for the picture picker; onActivityResult
     * handles only results carrying this code.
     */
    private static final int pickRequestCode = 4;
    private TextView titleView;
    private TextView rightTextView;
    /**
     * One-based page of the discussion list. onRefresh sets it to 1 and onLoadMore increments it,
     * and DiscussListCallback reads it to choose between replacing and appending.
     */
    private int page = 1;
    private MyRecyclerView recyclerView;
    private DiscussAdapter adapter;
    private List<MyDiscussBean> discussList;
    private List<Integer> selectedIds;
    private LinearLayout loadingLayout;
    private ProgressDialog progressDialog;
    private EditText commentEdit;
    private int targetPosition;
    /**
     * Id of the discussion being replied to, sent as reply_id. It stays null until onReplySelected
     * runs.
     */
    private String targetId;
    private LinearLayout buttonLayout, emptyLayout;
    private LinearLayout imageLayout;
    private ImageView chooseImage;
    /**
     * Local paths of the chosen pictures. They drive the thumbnail strip and the limit of three.
     */
    private List<String> imagePaths;
    private PermissionHelper permissionHelper;
    /**
     * Compressed files in upload order. The background compression thread adds one per chosen
     * path, and the upload chain walks them by uploadIndex.
     */
    private List<File> imageFiles;
    private TextView sendButton;
    private FrameLayout faceContainer;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Trimmed comment text read at each send press. Image uploads append one token per file to it
     * before it is published.
     */
    private String content = "";
    /**
     * Index of the next file in imageFiles to upload. It is reset to 0 after an upload error and
     * after a successful post, so the next send starts from the first file.
     */
    private int uploadIndex = 0;
    /**
     * A single "add picture" tile, inflated once and re-added by every refreshImageViews call
     * after the strip is emptied.
     */
    View addPicItem = null;
    ImageView addPicButton = null;
    /**
     * Copied from the first item of each non-empty page. avatarUrl is passed on to the detail
     * screens.
     */
    private String userName, avatarUrl, followCount;

    @Override
    protected int getViewResid() {
        return R.layout.activity_message_layout;
    }

    @Override
    protected void init() {
        // Lists are created before the adapter, because the adapter is given discussList itself
        // and the callbacks later mutate that same instance.
        discussList = new ArrayList<>();
        selectedIds = new ArrayList<>();
        permissionHelper = new PermissionHelper();
        imagePaths = new ArrayList<>();
        imageFiles = new ArrayList<>();

        emptyLayout = (LinearLayout) findViewById(R.id.content_null);
        emptyLayout.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText(getString(R.string.discuss_me));
        rightTextView = (TextView) findViewById(R.id.bt_right_tv);
        rightTextView.setText(getString(R.string.clear));
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        buttonLayout = (LinearLayout) findViewById(R.id.button_id);
        // The reply input bar stays hidden until a reply is chosen, and it is hidden again when
        // the list is touched or a post succeeds.
        buttonLayout.setVisibility(View.GONE);

        chooseImage = (ImageView) findViewById(R.id.detail_choose_img);
        chooseImage.setBackgroundResource(R.drawable.pic_choose);
        imageLayout = (LinearLayout) findViewById(R.id.detail_img_linear);
        faceContainer = (FrameLayout) findViewById(R.id.Container);
        FaceFragment faceFragment = FaceFragment.Instance();
        // The emoji fragment is added once into the Container frame, which starts hidden and is
        // toggled by the emoji button.
        getSupportFragmentManager().beginTransaction().add(R.id.Container, faceFragment).commit();

        imageLayout.setVisibility(View.GONE);
        faceContainer.setVisibility(View.GONE);
        sendButton = (TextView) findViewById(R.id.send);
        commentEdit = (EditText) findViewById(R.id.detail_edit);

        recyclerView = (MyRecyclerView) findViewById(R.id.attention_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DiscussAdapter(this, discussList);
        adapter.setLoadMoreEnabled(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        recyclerView.setLoadingData(this);
        adapter.setReplyListener(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // Hooks pull-to-refresh to this activity's onRefresh. The helper instance is not kept.
        new SwipeRefreshHelper(swipeRefresh, this);
        loadDiscussList(page);

        if (AppContext.checkDeviceHasNavigationBar(this) && AppContext.getNavigationBarHeight(this) < 90) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.bottomMargin = AppContext.getNavigationBarHeight(this);
        }

        // The tile is inflated once so that its listener and visibility survive rebuilds. The
        // first refreshImageViews call, with no paths, leaves only this tile in a hidden strip.
        addPicItem = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pic_linear, null);
        addPicButton = (ImageView) addPicItem.findViewById(R.id.add_pic);
        refreshImageViews();
        commentEdit.setOnTouchListener(new TouchTapCounter());

        // Returning false lets the list still scroll and take clicks after the bar and keyboard
        // are hidden.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                buttonLayout.setVisibility(View.GONE);
                InputValidator.hideSoftInput(commentEdit, CommentMeActivity.this);
                return false;
            }
        });
    }

    /**
     * Dispatches on the clicked view's id for the back, clear, picture, emoji and send controls.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                // Only ids of items loaded so far are collected, in place of those of an earlier
                // press.
                selectedIds.clear();
                for (int i = 0; i < discussList.size(); i++) {
                    selectedIds.add(discussList.get(i).getId());
                }
                // The dialog appears only if something is loaded. Confirming sends every collected
                // id to the server in one request.
                if (selectedIds.size() > 0) {
                    new AlertDialog.Builder(this).setTitle("确定清空数据?")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deleteDiscussions(selectedIds);
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                }
                break;
            case R.id.detail_choose_img:
                // Toggles the picture strip and swaps the icon to show its state.
                if (imageLayout.getVisibility() == View.GONE) {
                    imageLayout.setVisibility(View.VISIBLE);
                    chooseImage.setBackgroundResource(R.drawable.pic_choose_check);
                } else {
                    imageLayout.setVisibility(View.GONE);
                    chooseImage.setBackgroundResource(R.drawable.pic_choose);
                }
                break;
            case R.id.detail_choose_emoji:
                // The emoji panel toggles, and the keyboard is hidden in both cases so the two do
                // not overlap.
                if (faceContainer.getVisibility() == View.VISIBLE) {
                    faceContainer.setVisibility(View.GONE);
                } else {
                    faceContainer.setVisibility(View.VISIBLE);
                }
                InputValidator.hideSoftInput(commentEdit, this);
                break;
            case R.id.send_btn:
                content = commentEdit.getText().toString().trim();
                if (UserManager.getInstance().isLogin()) {
                    // Text with images and images alone both go through the upload chain, which
                    // publishes at its end. Text alone posts directly, and an empty press only
                    // shows a toast. Example: "hi" with two files whose aids come back as A and B
                    // is published as "hi[img:A][img:B]".
                    if (!TextUtils.isEmpty(content) && imageFiles.size() > 0) {
                        uploadNextImage();
                    } else if (!TextUtils.isEmpty(content) && imageFiles.size() == 0) {
                        publishComment(content);
                    } else if (TextUtils.isEmpty(content) && imageFiles.size() > 0) {
                        uploadNextImage();
                    } else {
                        ToastUtils.show(AppContext.getInstance(), "请填写内容");
                    }
                } else {
                    // When the user is not signed in, a login dialog is built with this activity
                    // as listener, so onSuccess runs after a sign-in.
                    LoginDialog loginDialog = new LoginDialog(CommentMeActivity.this, R.style.Dialog_Fullscreen);
                    loginDialog.setLoginListener(CommentMeActivity.this);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Uploads only the file at uploadIndex and does nothing once the index reaches the list size.
     * ImageUploadCallback calls this again after each success, so files go up strictly one at a
     * time in list order.
     */
    public void uploadNextImage() {
        if (uploadIndex < imageFiles.size()) {
            new HttpRequest(ApiUrls.UPLOAD_ATTACHMENT).upload(new HttpParams(), imageFiles.get(uploadIndex), null, new ImageUploadCallback<>(this, String.class));
        }
    }

    /**
     * Posts the text and reply target. The response is parsed as a list of discussions through the
     * TypeToken so CommentPostCallback can insert the new item.
     */
    private void publishComment(String comment) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("content", comment);
        httpParams.put("reply_id", targetId);
        new HttpRequest(ApiUrls.PUBLISH_DISCUSS).post(httpParams, new CommentPostCallback<List<MyDiscussBean>>(this, new TypeToken<List<MyDiscussBean>>() {}.getType()), false);
    }

    /**
     * Handles one file upload and advances the chain. The response body is read as a String.
     */
    private class ImageUploadCallback<T> extends BaseCallback<T> {
        public ImageUploadCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
        }

        @Override
        public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onAfter(isFromCache, t, call, response, e);
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, Response response) {
            // Removes every square bracket so that a reply wrapped in a one-element array parses
            // as an object. Example: [{"aid":"7"}] becomes {"aid":"7"}.
            String reply = ((String) data).replace("[", "").replace("]", "");
            // The index advances before parsing, so a reply without aid still moves on to the next
            // file; only its token is skipped, since the JSONException is caught.
            uploadIndex++;
            try {
                JSONObject jsonObject = new JSONObject(reply);
                String aid = jsonObject.getString("aid");
                // Example: aid "7" appends "[img:7]" to the text.
                content = content + "[img:" + aid + "]";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After the last file, the text with all its tokens is published.
            if (uploadIndex < imageFiles.size()) {
                uploadNextImage();
            } else {
                publishComment(content);
            }
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
            // Tokens already added to content are dropped on the next send press, because that
            // press re-reads content from the input field.
            uploadIndex = 0;
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
        }
    }

    /**
     * Handles the post of a comment.
     */
    private class CommentPostCallback<T> extends BaseCallback<T> {
        public CommentPostCallback(Activity activity, Type type) {
            super(activity, type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
            // A 400 code is treated as a signed-out state and opens the login dialog with this
            // activity as listener.
            if (getCode() == 400) {
                LoginDialog loginDialog = new LoginDialog(CommentMeActivity.this, R.style.Dialog_Fullscreen);
                loginDialog.setLoginListener(CommentMeActivity.this);
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            // The server returns a list, and only its first element is used. It is inserted at
            // index 0 so the new comment shows at the top.
            List<MyDiscussBean> list = (List<MyDiscussBean>) data;
            Toast.makeText(AppContext.getInstance(), "评论成功", Toast.LENGTH_SHORT).show();
            // Resets the composer after posting: upload index, text, both picture lists, the
            // strip, the keyboard, the picture icon and the input bar.
            uploadIndex = 0;
            commentEdit.setText("");
            discussList.add(0, list.get(0));
            adapter.setData(discussList);
            adapter.notifyDataSetChanged();
            imageFiles.clear();
            imagePaths.clear();
            refreshImageViews();
            InputValidator.hideSoftInput(commentEdit, CommentMeActivity.this);
            chooseImage.setBackgroundResource(R.drawable.pic_choose);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles one page of the discussion list. It is built on JsonCallback and is given no
     * activity.
     */
    private class DiscussListCallback<T> extends JsonCallback<T> {
        public DiscussListCallback(Type type) {
            super(type);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            loadingLayout.setVisibility(View.GONE);
            // Only a 400 error shows the message and the empty view. Other errors just hide the
            // loading spinner.
            if (getCode() == 400) {
                Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            loadingLayout.setVisibility(View.GONE);
            // Page 1 replaces the list, as on refresh, while later pages append to it.
            if (page == 1) {
                discussList.clear();
            }
            List<MyDiscussBean> list = (List<MyDiscussBean>) data;
            if (list.size() > 0) {
                userName = list.get(0).getUser_name();
                avatarUrl = list.get(0).getLogo_url();
                followCount = list.get(0).getCount_follow();
            }
            discussList.addAll(list);
            // The empty view depends on the total list, not on this page. Example: page 3
            // returning nothing while 20 items are loaded keeps the list visible.
            if (discussList.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // The no-more flag follows this page alone: an empty page stops load-more at the
            // adapter, and a non-empty one turns it back on.
            if (list.size() == 0) {
                adapter.setNoMoreData(true);
            } else {
                adapter.setNoMoreData(false);
            }
        }
    }

    /**
     * Handles the request that clears the loaded discussions.
     */
    private class DeleteCommentCallback<T> extends BaseCallback<T> {
        public DeleteCommentCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), "清除失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(boolean isFromCache, T data, Request request, @Nullable Response response) {
            Toast.makeText(AppContext.getInstance(), "清除成功", Toast.LENGTH_SHORT).show();
            // On success the whole local list is dropped and the empty view shown, without a
            // reload from the server.
            discussList.clear();
            adapter.notifyDataSetChanged();
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    // Hides the emoji panel on every second touch of the input field
    private class TouchTapCounter implements View.OnTouchListener {
        /**
         * Counts touch events, not taps. A plain tap delivers a down and an up event, which
         * reaches 2 and hides the panel; a drag adds move events to the count. Returning false
         * leaves focus and cursor handling to the EditText.
         */
        int tapCount = 0;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            tapCount = tapCount + 1;
            if (tapCount == 2) {
                if (faceContainer.getVisibility() == View.VISIBLE) {
                    faceContainer.setVisibility(View.GONE);
                }
                tapCount = 0;
            }
            return false;
        }
    }

    /**
     * Sends the page number as the string parameter "page" and parses the result as a list of
     * discussions.
     */
    private void loadDiscussList(int i) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("page", String.valueOf(i));
        new HttpRequest(ApiUrls.DISCUSS_LIST).execute(httpParams, new DiscussListCallback<List<MyDiscussBean>>(new TypeToken<List<MyDiscussBean>>() {}.getType()), false);
    }

    @Override
    public void onLoadMore() {
        if (!swipeRefresh.isRefreshing()) {
            // page is advanced only when no refresh is running. Otherwise no request is
            // made and page stays unchanged.
            page++;
            loadDiscussList(page);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page to 1 makes DiscussListCallback replace the list instead of appending.
        page = 1;
        loadDiscussList(page);
    }

    @Override
    public void onItemClick(View view, int position, Object item) {
        MyDiscussBean myDiscussBean = (MyDiscussBean) item;
        if (myDiscussBean.getObject_type() == 0) {
            startActivity(new Intent(this, ArticalDetailActivity.class)
                    .putExtra("id", myDiscussBean.getObject_id())
                    .putExtra("avatal_url", avatarUrl));
        } else if (myDiscussBean.getObject_type() == 1) {
            startActivity(new Intent(this, PictureDetailActivity.class)
                    .putExtra("id", myDiscussBean.getObject_id())
                    .putExtra("avatal_url", avatarUrl));
        }
        HashMap<String, String> map = new HashMap<>();
        // The logged articleId is the commented post's id (object_id).
        map.put("articleId", myDiscussBean.getObject_id());
        map.put("articleName", myDiscussBean.getTitle());
        Analytics.onEvent(this, "ArticleView", map);
        InputValidator.hideSoftInput(commentEdit, this);
    }

    @Override
    public void onItemLongClick(View view, int position, Object item) {

    }

    @Override
    public void onReplySelected(int position, MyDiscussBean myDiscussBean) {
        buttonLayout.setVisibility(View.VISIBLE);
        targetId = String.valueOf(myDiscussBean.getId());
        targetPosition = position;
    }

    @Override
    public void onSuccess() {
        if (MineFragment.instance != null) {
            MineFragment.instance.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ids are joined with commas. Example: [3, 8, 12] is sent as "3,8,12".
     */
    private void deleteDiscussions(List<Integer> ids) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("ids", TextUtils.join(",", ids));
        new HttpRequest(ApiUrls.DELETE_DISCUSS).post(httpParams, new DeleteCommentCallback<>(this, String.class), false);
    }

    /**
     * Rebuilds the strip from imagePaths: one thumbnail per path, then the add tile last. Example:
     * with two paths the loop runs three times, so i=0 and i=1 make thumbnails and i=2 adds the
     * tile.
     */
    private void refreshImageViews() {
        imageLayout.removeAllViews();
        if (imagePaths.size() > 0) {
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            imageLayout.setVisibility(View.GONE);
            chooseImage.setBackgroundResource(R.drawable.pic_choose);
        }
        for (int i = 0; i < imagePaths.size() + 1; i++) {
            if (i == imagePaths.size()) {
                imageLayout.addView(addPicItem);
                // The picker may return at most 3 minus the pictures already chosen. Example: one
                // chosen allows two more. It opens only when the helper reports both storage and
                // camera permission.
                addPicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (permissionHelper.checkStoragePermission(CommentMeActivity.this)
                                && permissionHelper.checkCameraPermission(CommentMeActivity.this)) {
                            startActivityForResult(new Intent(CommentMeActivity.this, SelectPictureActivity.class)
                                    .putExtra("intent_max_num", 3 - imagePaths.size())
                                    .putExtra("picture", true), pickRequestCode);
                        }
                    }
                });
            } else {
                View itemPicView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_push_picture, null);
                ImageView imageView = (ImageView) itemPicView.findViewById(R.id.push_img);
                ImageView deleteImage = (ImageView) itemPicView.findViewById(R.id.delete_img);
                // Converts dp to pixels: a 90dp square thumbnail with 5dp left and top margins and
                // a 35dp bottom margin.
                int size = DensityUtils.dip2px(getApplicationContext(), 90.0F);
                int margin = DensityUtils.dip2px(getApplicationContext(), 5.0F);
                int bottomMargin = DensityUtils.dip2px(getApplicationContext(), 35.0F);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
                layoutParams.leftMargin = margin;
                layoutParams.topMargin = margin;
                layoutParams.bottomMargin = bottomMargin;
                imageView.setLayoutParams(layoutParams);
                deleteImage.setPadding(0, margin, 0, 0);

                ImageLoader.displayLocalImage(getApplicationContext(), imagePaths.get(i), imageView);
                // The view id is set to the path's index so the click handler can remove the same
                // index from both lists.
                imageView.setId(i);
                imageLayout.addView(itemPicView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the thumbnail itself removes its path and its file at that
                        // index, then rebuilds the strip, which renumbers the remaining ids.
                        imagePaths.remove(view.getId());
                        imageFiles.remove(view.getId());
                        refreshImageViews();
                    }
                });
                // The add tile is hidden once three pictures are chosen.
                if (imagePaths.size() < 3) {
                    addPicItem.setVisibility(View.VISIBLE);
                } else {
                    addPicItem.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK && requestCode == pickRequestCode) {
            ArrayList<String> selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            if (selectedPicture != null) {
                Log.e("selectedPicture", selectedPicture.toString());
                imagePaths.addAll(selectedPicture);
                refreshImageViews();
                compressImages(selectedPicture);
            }
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Compresses each picked path on a new thread and appends the file to imageFiles in the same
     * order. The first iteration posts a message so progressHandler shows a spinner. Each file is
     * followed by a one-second sleep. Example with three paths: the spinner is requested at i=0
     * and dismissed right after index 2 is compressed.
     */
    private void compressImages(final ArrayList<String> selectedPaths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                for (int i = 0; i < selectedPaths.size(); i++) {
                    try {
                        if (i == 0) {
                            progressHandler.sendMessage(new Message());
                        }
                        imageFiles.add(ImageCompressor.compressToFile(selectedPaths.get(i), 220));
                        if (i == selectedPaths.size() - 1) {
                            dismissProgressDialog();
                        }
                        Thread.sleep(1000);
                        if (selectedPaths.size() == 1) {
                            dismissProgressDialog();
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

    /**
     * A Handler made without a looper binds to the thread that creates it. As a field initializer
     * that is the thread building the activity, so the dialog is created and shown there. Each
     * message builds a new spinner and stores it in progressDialog.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog = new ProgressDialog(CommentMeActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("图片正在压缩...");
            progressDialog.show();
        }
    };
}
