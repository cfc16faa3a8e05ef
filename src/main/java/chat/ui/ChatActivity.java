/*
 * Shows a private conversation as plain text lines and sends new messages. BaseActivity's onCreate
 * runs init first, which reads userId and userName from the launching intent and sets up the list.
 * It then runs DownLoadData, which fetches the messages. send posts the typed text and, on
 * success, clears the input and reloads the whole conversation through DownLoadData.
 */
package chat.ui;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;

import com.bds.hys.app.R;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConstants;
import util.ToastUtils;

/**
 * 私信：与 userId 用户之间的消息（旧的在上），底部输入发送。
 */
public class ChatActivity extends BaseActivity {
    private String userId, userName;
    private EditText editText;
    private ArrayAdapter<String> adapter;

    /**
     * Gson fills these two fields from each element of the chat list reply.
     */
    static class Message {
        String user_id;
        String content;
    }

    @Override
    protected int getViewResid() {
        return R.layout.activity_chat;
    }

    @Override
    protected void init() {
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        ((TextView) findViewById(R.id.title_view)).setText(userName);
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        editText = (EditText) findViewById(R.id.chat_edit);
        // The adapter starts empty, and each message becomes one string in it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
    }

    @Override
    protected void DownLoadData() {
        HttpParams params = new HttpParams();
        params.put("user_id", userId);
        new HttpRequest(ApiConstants.ApiUrls.CHAT_LIST).execute(params, new JsonCallback<List<Message>>(new TypeToken<List<Message>>() {
        }.getType()) {
            @Override
            public void onResponse(boolean isFromCache, List<Message> messages, Request request, @Nullable Response response) {
                // The list is cleared first, so a reload after sending replaces the shown messages
                // instead of adding duplicates.
                adapter.clear();
                for (Message m : messages) {
                    // A message whose user_id equals the other user's id is labelled with that
                    // user's name; any other message is labelled as the current user's own.
                    adapter.add((userId.equals(m.user_id) ? userName : "我") + "：" + m.content);
                }
            }
        }, false);
    }

    /**
     * Handles the back and send buttons by view id; other ids are ignored.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.chat_send:
                send();
                break;
        }
    }

    private void send() {
        String content = editText.getText().toString().trim();
        // Input made only of whitespace trims to empty, so it is rejected with a toast and nothing
        // is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "请输入内容");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("user_id", userId);
        params.put("content", content);
        new HttpRequest(ApiConstants.ApiUrls.CHAT_SEND).post(params, new JsonCallback<String>(String.class) {
            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // Shows the callback's getMessage() text; the typed content stays in the input
                // box.
                ToastUtils.show(ChatActivity.this, getMessage());
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                editText.setText("");
                // Reloads the full list from the server instead of adding the new line locally.
                DownLoadData();
            }
        }, false);
    }
}
