/*
 * Shows a QR code image fetched over the network for this app and closes when the background is
 * tapped. onCreate reads the aid and app id through AppInfoUtil, builds the request URL from them
 * and starts the download with loadQrCode. A loading view stays visible until the download fails
 * or returns a non-null bitmap.
 */
package com.xy.common.xysdk.ui;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.AppInfoUtil;
import com.ys.soul.Soul;
import com.ys.soul.callback.BitmapCallback;
import com.ys.soul.model.Response;

public class XYQRActivity extends BaseControlActivity {
    public View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_qr"));
        this.loadingView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_loadingProgress"));
        ImageView imageView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_qrcode"));
        findViewById(ResourceUtils.getResId(this, "id", "xyyou_background")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                XYQRActivity.this.finish();
            }
        });
        String aid = "";
        String appId = "";
        // If getAid or getAppId throws NameNotFoundException, the trace is printed and the request
        // below is still made with the values held at that point.
        try {
            aid = AppInfoUtil.getAid(this);
            appId = AppInfoUtil.getAppId(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        loadQrCode(String.format("https://www.vendor.example/mgsdk/sdkconfig/getsimulator?nowap=yes&appid=%s&aid=%s", appId, aid), imageView);
        // The loading view is made visible only after the request has been started.
        this.loadingView.setVisibility(View.VISIBLE);
    }

    private void loadQrCode(String url, final ImageView imageView) {
        Soul.loopGet(url).execute(new BitmapCallback() {
            @Override
            public void onError(Response<Bitmap> response) {
                // The loading view is hidden on error, but no image is set and no message is
                // shown.
                super.onError(response);
                XYQRActivity.this.loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<Bitmap> response) {
                // A success with a null body returns early, so the loading view stays visible and
                // the image stays empty.
                if (response.body() == null) {
                    return;
                }
                imageView.setImageBitmap(response.body());
                XYQRActivity.this.loadingView.setVisibility(View.GONE);
            }
        });
    }
}
