/*
 * Sends API requests through one shared OkHttpClient. execute puts the params in the query string,
 * post sends them as a form, and upload sends them with a file part named file while reporting
 * progress. All three go through send, which calls onBefore on the caller's thread, adds the token
 * header and enqueues the call. The body is parsed on OkHttp's worker thread and the result is
 * handed to the callback on the main thread. The url is the base URL plus the path given to the
 * constructor.
 */
package httputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;

import httputils.callback.JsonCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import util.ApiConstants;
import util.UserManager;

/**
 * 接口请求：execute 为 GET，post 为表单 POST，upload 为带文件（字段 file）的 multipart 上传。
 * 每个请求都带上登录 token。
 */
public class HttpRequest {
    /**
     * Shared by every request, so connections and threads are pooled across instances.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Each request gets its own handler bound to the main looper, used to move callbacks off
     * OkHttp's threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;

    public HttpRequest(String path) {
        this.url = ApiConstants.getBaseUrl() + path;
    }

    public <T> void execute(HttpParams params, JsonCallback<T> callback, boolean cache) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        send(new Request.Builder().url(builder.build()), params, callback);
    }

    public <T> void post(HttpParams params, JsonCallback<T> callback, boolean cache) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            // Null values are sent as empty strings in form and multipart bodies.
            body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        send(new Request.Builder().url(url).post(body.build()), params, callback);
    }

    public <T> void upload(HttpParams params, File file, String contentType, final JsonCallback<T> callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        body.addFormDataPart("file", file.getName(), RequestBody.create(
                MediaType.parse(contentType == null ? "application/octet-stream" : contentType), file));
        send(new Request.Builder().url(url).post(new ProgressBody(body.build(), callback)), params, callback);
    }

    private <T> void send(Request.Builder builder, HttpParams params, final JsonCallback<T> callback) {
        // Runs synchronously before the call is queued, so BaseCallback can show its dialog from
        // the calling thread.
        callback.onBefore(new BaseRequest(url, params));
        final Request request = builder.header("token", UserManager.getInstance().getToken()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                deliver(call, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Parsing happens here on the worker thread; a non-200 code or bad JSON throws
                    // and is delivered as an error.
                    deliver(call, response, callback.parse(response.body().string()), null);
                } catch (Exception e) {
                    deliver(call, response, null, e);
                }
            }

            // Runs the callbacks in order on the main thread: onResponse on success, otherwise
            // setFailure then onError, and onAfter in both cases.
            private void deliver(final Call call, final Response response, final T data, final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            callback.onResponse(false, data, request, response);
                        } else {
                            // setFailure must run before onError so that getMessage is filled when
                            // onError reads it.
                            callback.setFailure(e);
                            callback.onError(false, call, response, e);
                        }
                        callback.onAfter(false, data, call, response, e);
                    }
                });
            }
        });
    }

    /**
     * 写出请求体时报告上传进度（在主线程回调 upProgress）。
     */
    private class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final JsonCallback<?> callback;

        ProgressBody(RequestBody body, JsonCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // contentLength may be -1 when unknown, and upProgress then receives a progress of 0.
            final long total = contentLength();
            final long start = System.currentTimeMillis();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long current = written;
                    // Average speed in bytes per second since writeTo began; 50,000 bytes after
                    // 250 ms gives 200,000. The max with 1 avoids dividing by zero in the first
                    // millisecond.
                    final long speed = current * 1000 / Math.max(1, System.currentTimeMillis() - start);
                    // Each write posts once to the main thread, carrying the counts captured at
                    // that moment.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.upProgress(current, total, total > 0 ? current * 1f / total : 0, speed);
                        }
                    });
                }
            });
            body.writeTo(counting);
            // Flushes the wrapper's buffer so the last bytes reach the real sink and are counted.
            counting.flush();
        }
    }
}
