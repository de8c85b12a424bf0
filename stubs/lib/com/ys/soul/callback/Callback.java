// Stand-in for the SDK's HTTP client library (an outside library no registry serves under this name):
// the base of its callbacks; onSuccess and onError run on the main looper.
package com.ys.soul.callback;

import android.util.Log;

import com.ys.soul.model.Response;

public abstract class Callback<T> {
    /** 在后台线程把应答内容转成 T，抛出异常时走 onError */
    public abstract T convertResponse(okhttp3.Response response) throws Exception;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        okhttp3.Response raw = response.getRawResponse();
        Log.w("Soul", "request failed" + (raw != null ? ": " + raw.code() + " " + raw.request().url() : ""),
                response.getException());
    }
}
