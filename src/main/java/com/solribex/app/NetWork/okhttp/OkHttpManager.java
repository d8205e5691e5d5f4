/*
 * Uploads files as a multipart POST on one shared client, using 10 s to connect and 60 s to read
 * or write. Form fields go in first and then one "file" part per file. The cached token is sent as
 * a header. Both outcomes reach the caller's callback unchanged on OkHttp's worker thread. The
 * caller then owns the Response and must close it.
 */
package com.solribex.app.NetWork.okhttp;

import com.solribex.app.Utils.CacheUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传. The callbacks run on OkHttp's thread; callers switch to the UI thread themselves.
 */
public class OkHttpManager {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * multipart 上传: each file as part "file", each param as a form part.
     */
    public static void postFileAsyn(String url, File[] files, final ResultCallback callback, Map<String, String> params) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // A null map adds no form fields.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // files must not be null. An empty array sends a request with only the form fields.
        for (File file : files) {
            // Each part uses the file's own name and the generic binary type; the file is read
            // from disk when the request is written.
            body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        // When no token is cached, the header is sent with an empty value.
        Request request = new Request.Builder().url(url)
                .header("token", CacheUtils.getUser().getString("token", ""))
                .post(body.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures such as timeouts or refused connections arrive here.
                callback.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Every HTTP status, including 4xx and 5xx, arrives here, because no status check
                // is made.
                callback.onResponse(call, response);
            }
        });
    }

    public abstract static class ResultCallback {
        public abstract void onError(Call call, Exception e);

        public abstract void onResponse(Call call, Response response);
    }
}
