// Stand-in for the SDK's HTTP client library (an outside library no registry serves under this name):
// hands on the body as text.
package com.ys.soul.callback;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Exception {
        return response.body().string();
    }
}
