/*
 * Shows a web page from the "url" intent extra in a dialog layout where only the close button is
 * visible. onCreate binds the views by resource name and reads the URL, then calls initDatas.
 * initDatas hides the title and back button, loads the page and installs the close listener.
 * Closing finishes the activity, and when the shared StringUtils.isUserAgreem flag is set it first
 * starts the login flow and clears the flag.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;

public class DownloadUpTipWindowtActivity extends BaseControlActivity {
    public TextView titleView;
    public WebView webView;
    public String url;
    public ImageView backButton, closeButton;

    @Override
    public void initDatas() {
        titleView.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
        setListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getIdentifier(this, "layout", "xyyou_download_update_dialog"));

        titleView = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_tv_title"));

        backButton = findViewById(ResourceUtils.getIdentifier(this, "id", "iv_query_back"));
        closeButton = findViewById(ResourceUtils.getIdentifier(this, "id", "xyyou_iv_close"));

        url = getIntent().getStringExtra("url");

        webView = findViewById(ResourceUtils.getIdentifier(this, "id", "web_noticeActivity"));

        // initDatas dereferences every view and the URL, so it must stay after all the lookups
        // above.
        initDatas();
    }

    @Override
    public void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isUserAgreem) {
                    XYLoginCenter.instance().login(DownloadUpTipWindowtActivity.this, null);
                    // Clearing the flag means the login starts only on the first close after the
                    // flag was set.
                    StringUtils.isUserAgreem = false;
                    finish();
                }
                finish();
            }
        });
    }
}
