/*
 * Login dialog that shows itself in its constructor, checks that phone and password are filled in,
 * and posts them to LOGIN. On success it stores the token, user id and returned profile before
 * closing. The listener is read only when the reply arrives, so setting it right after
 * construction is enough.
 */
package com.example.wls.demo;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import bean.PersonBeen;

import com.bds.hys.app.R;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConstants.ApiUrls;
import util.ToastUtils;
import util.UserManager;

/**
 * 登录框，创建即显示。登录成功后保存 token 和用户资料并回调 LoginListener。
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
    private final EditText phoneEdit, passwordEdit;
    private LoginListener loginListener;

    public interface LoginListener {
        void onSuccess();
    }

    public LoginDialog(Context context, int style) {
        super(context, style);
        setContentView(R.layout.dialog_login);
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(this);
        // Shown at once, so callers do not need to call show.
        show();
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void onClick(View v) {
        // Both values are trimmed, so input made only of spaces counts as empty and stops at the
        // checks below.
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getContext(), "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getContext(), "请输入密码");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("phone", phone);
        params.put("password", password);
        new HttpRequest(ApiUrls.LOGIN).post(params, new JsonCallback<PersonBeen>(PersonBeen.class) {
            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // getMessage holds the server's msg for a non-200 code, or the exception message
                // for a network or parse failure.
                ToastUtils.show(getContext(), getMessage());
            }

            @Override
            public void onResponse(boolean isFromCache, PersonBeen person, Request request, @Nullable Response response) {
                // Saves the session first, so a listener such as MineFragment.onSuccess, which
                // checks isLogin, already sees the user as logged in.
                UserManager.getInstance().login(person.getToken(), person.getId());
                AppContext.getInstance().personBeen = person;
                dismiss();
                if (loginListener != null) {
                    loginListener.onSuccess();
                }
            }
        }, false);
    }
}
