/*
 * Base callback that unwraps a code/msg/data JSON envelope. parse runs off the main thread,
 * records code and message on the instance, and either converts data or throws with msg.
 * HttpRequest then calls onResponse, or setFailure followed by onError, and finally onAfter on the
 * main thread.
 */
package httputils.callback;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okhttputils.request.BaseRequest;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 解析 {"code":200,"msg":"...","data":...} 格式的回调。data 按构造时给的类型用 Gson 转换，
 * String.class 则得到 data 的 JSON 原文。回调都在主线程：onBefore，然后 onResponse 或 onError，最后 onAfter。
 */
public abstract class JsonCallback<T> {
    private final Type type;
    private int code;
    /**
     * Holds the server msg or, after a network or parse failure, the exception message.
     */
    private String message;

    public JsonCallback(Type type) {
        this.type = type;
    }

    public JsonCallback(Class<T> clazz) {
        this.type = clazz;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 在后台线程解析应答；code 不是 200 时抛出异常，异常信息即应答的 msg。
     */
    @SuppressWarnings("unchecked")
    public T parse(String body) throws Exception {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        // A body without a code field fails here and is reported through onError like any other
        // exception.
        code = json.get("code").getAsInt();
        message = json.has("msg") ? json.get("msg").getAsString() : "";
        if (code != 200) {
            throw new Exception(message);
        }
        JsonElement data = json.get("data");
        if (type == String.class) {
            // For String.class, data {"a":1} becomes the text {"a":1}, a primitive 5 becomes "5",
            // and missing or null data becomes an empty string.
            return (T) (data == null || data.isJsonNull() ? "" : data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
        return new Gson().fromJson(data, type);
    }

    /**
     * 请求失败（连接失败或解析失败）时记下失败信息。
     */
    public void setFailure(Exception e) {
        // Keeps the server msg when parse already threw for a non-200 code. Code 0 is the initial
        // value, meaning no reply was parsed, as after a connection failure.
        if (code == 200 || code == 0) {
            message = e.getMessage();
        }
    }

    public void onBefore(BaseRequest request) {
    }

    public abstract void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response);

    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
    }

    public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
    }

    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
