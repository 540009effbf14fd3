/*
 * Sends platform requests through one shared OkHttp client with 10 second timeouts and hands the
 * results to the main thread. The request overloads only build a body string for send, which
 * resolves the URL, adds the token header and enqueues the call. On the network thread, parse
 * turns the response into one Runnable, which deliver posts to the main looper. requestRaw is a
 * separate GET path: it reports to a StatusCallback, sends no token and does no decryption.
 */
package com.quaviro.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quaviro.sdk.constants.ApiStatusCode;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import com.quaviro.sdk.inner.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 平台网络请求. Every request is a POST of a JSON body to ApiUrls.resolve(url), with the login
 * token as a header once there is one. The callback runs on the main thread.
 */
public abstract class WebRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    /**
     * Bound to the main looper when the class loads, so callbacks run there whichever thread sent
     * the request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Sends the base params only.
     */
    public static <T> void request(Context context, String url, JsonCallback<T> callback) {
        send(url, BaseParamsUtil.getBaseParams(context).toString(), JSON, callback);
    }

    public static <T> void request(Context context, String url, JSONObject params, JsonCallback<T> callback) {
        // A null params object is sent as an empty JSON object; no base params are added on this
        // path.
        send(url, params == null ? "{}" : params.toString(), JSON, callback);
    }

    /**
     * @param withBaseParams adds the base params (with the token) to the given ones
     */
    public static void request(String url, JSONObject params, boolean withBaseParams, JsonCallback callback) {
        // Caller keys overwrite base keys of the same name, e.g. base {"a":1} with params
        // {"a":2,"b":3} gives {"a":2,"b":3}; a key whose put throws is left out.
        JSONObject body = withBaseParams ? BaseParamsUtil.getBaseParams(null) : new JSONObject();
        if (params != null) {
            java.util.Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    body.put(key, params.get(key));
                } catch (Exception ignored) {
                }
            }
        }
        send(url, body.toString(), JSON, callback);
    }

    /**
     * This and the next two methods pass the Activity as the context of the matching request
     * overload.
     */
    public static void requestWithActivity(Activity activity, String url, JsonCallback callback) {
        request(activity, url, callback);
    }

    public static void requestWithParams(Activity activity, String url, JSONObject params, JsonCallback callback) {
        request(activity, url, params, callback);
    }

    public static <T> void post(Activity activity, String url, JSONObject params, JsonCallback<T> callback) {
        request(activity, url, params, callback);
    }

    /**
     * @param json whether the body is JSON text (else plain text)
     */
    public static <T> void postBody(String url, String body, boolean json, JsonCallback<T> callback) {
        // The body is sent exactly as given, with no base params merged in.
        send(url, body, json ? JSON : TEXT, callback);
    }

    /**
     * GET with the params as a query string; the answer's body goes to onNotify, its HTTP status
     * to onStatus.
     */
    public static void requestRaw(String url, HashMap<String, String> params, final StatusCallback callback) {
        // An unparsable URL is still reported through deliver, so the caller always gets onStatus
        // on the main thread and later than this call.
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            deliver(() -> callback.onStatus(ApiStatusCode.CODE_EXCEPTION, "bad url: " + url));
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        // params must not be null; addQueryParameter encodes each key and value.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        client.newCall(new Request.Builder().url(builder.build()).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(() -> callback.onStatus(ApiStatusCode.CODE_EXCEPTION, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int status = response.code();
                // The body is read here on the network thread; string() reads it fully and closes
                // it, and it can be read only once.
                final String content = response.body() == null ? "" : response.body().string();
                deliver(() -> {
                    // The status is reported for any HTTP code, not only 2xx, and onNotify follows
                    // in the same main-thread task.
                    callback.onStatus(status, response.message());
                    callback.onNotify(content);
                });
            }
        });
    }

    private static void send(String url, String body, MediaType type, final JsonCallback<?> callback) {
        Request.Builder builder = new Request.Builder()
                .url(ApiUrls.resolve(url))
                .post(RequestBody.create(type, body));
        // The token is read at send time, so a request sent before login goes without the header.
        String token = SessionManager.getInstance().getLoginToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        LogUtil.i("request " + url + " " + body);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null callback makes the request fire-and-forget; String.valueOf turns a null
                // exception message into "null".
                if (callback != null) {
                    deliver(() -> callback.onError(ApiStatusCode.CODE_EXCEPTION, String.valueOf(e.getMessage())));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback != null) {
                    // parse runs on the OkHttp thread, so reading and parsing the body stay off
                    // the main thread.
                    deliver(parse(url, response, callback));
                }
            }
        });
    }

    /**
     * Reads the answer on the network thread and returns what the main thread must call.
     */
    private static Runnable parse(String url, Response response, final JsonCallback<?> callback) {
        try {
            String content = response.body() == null ? "" : response.body().string();
            // A non-2xx status ends before any JSON parsing, e.g. status 500 gives onError(500,
            // "HTTP 500").
            if (!response.isSuccessful()) {
                final int status = response.code();
                return () -> callback.onError(status, "HTTP " + status);
            }
            // A body that is not a JSON object throws here and reaches the catch, which reports
            // CODE_EXCEPTION.
            JSONObject raw = new JSONObject(content);
            // An encrypted payload carries its AES key in "k" and the cipher text in "v".
            if (raw.has("k") && raw.has("v")) {
                content = PayloadDecryptor.decrypt(raw);
            }
            LogUtil.i("response " + url + " " + content);
            // The callback's type decides what data becomes, e.g. JsonCallback(User.class) parses
            // as FormatResponse<User>; Gson returns null for empty text.
            final FormatResponse<?> answer = gson.fromJson(content, callback.getType());
            if (answer == null) {
                return () -> callback.onError(ApiStatusCode.CODE_EXCEPTION, "empty response");
            }
            // Only the success code reaches onResponse; any other code goes to onFailure with the
            // server's msg.
            if (answer.getCode() == ApiStatusCode.CODE_SUCCESS) {
                return () -> callback.onResponse(answer.getCode(), answer.getData());
            }
            return () -> callback.onFailure(answer.getCode(), answer.getMsg());
        } catch (Exception e) {
            final String msg = String.valueOf(e.getMessage());
            return () -> callback.onError(ApiStatusCode.CODE_EXCEPTION, msg);
        } finally {
            // Closes the response whichever branch returns; the returned Runnables use only values
            // already read.
            response.close();
        }
    }

    private static void deliver(Runnable runnable) {
        // Posted even when already on the main thread, so a callback never runs inside the
        // caller's own call.
        mainHandler.post(runnable);
    }
}
