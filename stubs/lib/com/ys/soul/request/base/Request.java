// Stand-in for the SDK's HTTP client library (an outside library no registry serves under this name):
// a GET request, run synchronously or with a callback answered on the main looper.
package com.ys.soul.request.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ys.soul.Soul;
import com.ys.soul.callback.Callback;
import com.ys.soul.model.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class Request<T> {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    private final String url;

    public Request(String url) {
        this.url = url;
    }

    private okhttp3.Request build() {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty(Soul.SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            HttpUrl origin = HttpUrl.get(server);
            httpUrl = httpUrl.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build();
        }
        if (Soul.debug) {
            Log.d("Soul", "GET " + httpUrl);
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(httpUrl);
        if (Soul.userAgent != null) {
            builder.header("User-Agent", Soul.userAgent);
        }
        return builder.build();
    }

    /** 同步请求 */
    public okhttp3.Response execute() throws IOException {
        return CLIENT.newCall(build()).execute();
    }

    /** 异步请求：非 2xx、无法解析的内容或连接失败都交给 onError */
    public <R> void execute(final Callback<R> callback) {
        final okhttp3.Request request;
        try {
            request = build();
        } catch (IllegalArgumentException e) {
            post(callback, new Response<R>(null, null, e), false);
            return;
        }
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callback, new Response<R>(null, null, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (!raw.isSuccessful()) {
                        throw new IOException("HTTP " + raw.code());
                    }
                    post(callback, new Response<>(callback.convertResponse(raw), raw, null), true);
                } catch (Throwable e) {
                    post(callback, new Response<R>(null, raw, e), false);
                } finally {
                    raw.close();
                }
            }
        });
    }

    private static <R> void post(final Callback<R> callback, final Response<R> response, final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
