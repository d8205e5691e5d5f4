/*
 * Wraps GET, form POST, JSON POST, PUT and DELETE around one shared client. Each method builds a
 * request with the cached token header and hands it to deliver. deliver enqueues the call and then
 * checks the status, reads the body and parses it into the callback's type. Both success and
 * failure are posted to the main thread, so ResultCallback methods can touch views directly.
 */
package com.solribex.app.NetWork.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solribex.app.Utils.CacheUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求. Every request carries the cached "token" header; the answer is parsed with Gson into
 * the callback's type argument (String gets the raw body) and handed over on the main thread.
 * A non-2xx status, an IO error or an unparsable body goes to onFailure.
 */
public class OkHttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for all calls: 10 s to connect and 30 s to read or write, a shorter limit than
     * the upload client uses.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * One shared Gson instance, which can safely be used from OkHttp's worker threads.
     */
    private static final Gson gson = new Gson();

    public static void get(String url, ResultCallback callback) {
        deliver(builder(url).get().build(), callback);
    }

    /**
     * 版本检查, same request as get.
     */
    public static void get2(String url, ResultCallback callback) {
        get(url, callback);
    }

    /**
     * 表单提交
     */
    public static void post(String url, ResultCallback callback, List<Param> params) {
        // A null list sends an empty form body.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Param param : params) {
                form.add(param.key, param.value);
            }
        }
        deliver(builder(url).post(form.build()).build(), callback);
    }

    public static void postJson(String url, ResultCallback callback, String json) {
        // The JSON string is sent exactly as given, with a UTF-8 charset.
        deliver(builder(url).post(RequestBody.create(JSON, json)).build(), callback);
    }

    public static void putJson(String url, ResultCallback callback, String json) {
        deliver(builder(url).put(RequestBody.create(JSON, json)).build(), callback);
    }

    public static void deletJson(String url, ResultCallback callback) {
        // Sends DELETE without a body; any id must already be in the URL.
        deliver(builder(url).delete().build(), callback);
    }

    private static Request.Builder builder(String url) {
        // The token is read on every call, so a token saved after login is used by the next
        // request.
        return new Request.Builder().url(url).header("token", CacheUtils.getUser().getString("token", ""));
    }

    private static void deliver(Request request, final ResultCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx reply becomes a failure that carries the code and URL. Its body is
                    // never read.
                    if (!response.isSuccessful()) {
                        postFailure(callback, new IOException("HTTP " + response.code() + " " + call.request().url()));
                        return;
                    }
                    // string() reads and consumes the body, so it can be read only once.
                    String body = response.body().string();
                    // The identity check works because a String type argument yields String.class
                    // itself, and so does a callback with no type argument at all.
                    if (callback.mType == String.class) {
                        postSuccess(callback, body);
                    } else {
                        // Gson returns null for an empty body, which is then turned into a failure
                        // here.
                        Object result = gson.fromJson(body, callback.mType);
                        if (result == null) {
                            postFailure(callback, new IOException("empty body " + call.request().url()));
                        } else {
                            postSuccess(callback, result);
                        }
                    }
                } catch (IOException | JsonParseException e) {
                    postFailure(callback, e);
                } finally {
                    // Runs on every path, including the early return for error statuses, so no
                    // connection is left open.
                    response.close();
                }
            }
        });
    }

    private static void postSuccess(final ResultCallback callback, final Object result) {
        // Posting to the main looper runs the callbacks on the UI thread, in the order they are
        // posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void postFailure(final ResultCallback callback, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    /**
     * 表单参数
     */
    public static class Param {
        /**
         * Package-private fields, read only by post when the form is built.
         */
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * T is read from the anonymous subclass's type argument, e.g. new ResultCallback&lt;LoginBean&gt;(){}.
     */
    public abstract static class ResultCallback<T> {
        Type mType;

        public ResultCallback() {
            // getClass() is the concrete subclass, so only its direct superclass counts. new
            // ResultCallback<LoginBean>(){} gives LoginBean, but a raw anonymous subclass, or a
            // class two levels down whose parent is not parameterized, falls back to String.
            Type superclass = getClass().getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            } else {
                mType = String.class;
            }
        }

        /**
         * result is passed as an Object and not checked against T, so a wrong type argument only
         * shows up as a ClassCastException here.
         */
        public abstract void onSuccess(T response);

        public abstract void onFailure(Exception e);
    }
}
