// Stand-in for the SDK's HTTP client library (an outside library no registry serves under this name):
// decodes the body into a Bitmap (null when it is no picture).
package com.ys.soul.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapCallback extends Callback<Bitmap> {
    @Override
    public Bitmap convertResponse(okhttp3.Response response) throws Exception {
        return BitmapFactory.decodeStream(response.body().byteStream());
    }
}
