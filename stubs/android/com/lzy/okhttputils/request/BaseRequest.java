/*
 * Stand-in for the OkHttpUtils library's BaseRequest (com.lzy.okhttputils), which no registry serves:
 * the request about to be sent, handed to JsonCallback.onBefore.
 */
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.model.HttpParams;

public class BaseRequest {
    public final String url;
    public final HttpParams params;

    public BaseRequest(String url, HttpParams params) {
        this.url = url;
        this.params = params;
    }
}
