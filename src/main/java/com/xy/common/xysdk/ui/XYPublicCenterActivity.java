/*
 * Shows login gifts one at a time from the shared XYLoginCenter list, starting at its
 * currentPostion index. onCreate chooses a portrait or landscape layout from the game activity's
 * orientation, loads the current gift's HTML body into a WebView and its title into a TextView.
 * The close button moves to the next gift: a type "1" gift is handed back to XYLoginCenter, and
 * running past the end closes the screen and resets the index to 0. The index lives in
 * XYLoginCenter, so it must point at a valid gift before this activity starts.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.data.LoginGift;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.LogUtils;

public class XYPublicCenterActivity extends BaseControlActivity {
    public LoginGift.MLoginGift gift;
    public TextView titleView;
    public WebView webView;
    public ImageView closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is taken from the game activity rather than this one and stored in the
        // shared StringUtils.isLandScape field before the layout is chosen.
        StringUtils.isLandScape = StringUtils.getOrentaionLandscape(StringUtils.gameActivity);
        setContentView(ResourceUtils.getResId(this, "layout", StringUtils.isLandScape ? "activity_public_center_land" : "activity_public_center"));
        this.titleView = findViewById(ResourceUtils.getResId(this, "id", "tv_public_title"));
        this.closeButton = findViewById(ResourceUtils.getResId(this, "id", "iv_publiccenter_close"));
        this.webView = findViewById(ResourceUtils.getResId(this, "id", "web_mailActivity"));
        // get() throws if currentPostion is outside giftList, so the caller has to set a valid
        // index before starting this activity.
        this.gift = XYLoginCenter.instance().giftList.get(XYLoginCenter.instance().currentPostion);
        bindCloseListener();
        showGift();
    }

    private void bindCloseListener() {
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                XYPublicCenterActivity.this.showNextGift();
            }
        });
    }

    private void showGift() {
        Log.e("xysdk", "gift.title:" + this.gift.title);
        // The gift body is wrapped in fixed head/body tags and loaded with a null base URL, so
        // relative links in the body have no base to resolve against.
        String html = "<head><body>" + this.gift.context + "</body></head>";
        try {
            this.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Html.fromHtml removes markup from the title so the TextView shows plain text.
        String title = Html.fromHtml(this.gift.title).toString();
        Log.e("xysdk", "desc:" + title);
        this.titleView.setText(title);
    }

    // Moves on to the next gift; type "1" gifts are handed to the login center
    public void showNextGift() {
        // The shared index is advanced first, and every check below reads it through
        // XYLoginCenter.
        XYLoginCenter.instance().currentPostion++;
        // Example: with 3 gifts and the index moving from 1 to 2, 3 > 2 holds and gift 2 is shown.
        // Moving from 2 to 3 fails the test and falls through to finish() and the reset to 0.
        if (XYLoginCenter.instance().giftList.size() > XYLoginCenter.instance().currentPostion) {
            LoginGift.MLoginGift nextGift = XYLoginCenter.instance().giftList.get(XYLoginCenter.instance().currentPostion);
            LogUtils.log("XYPublicCenterActivity isCloseGift:" + nextGift.toString());
            // A type "1" gift is shown by XYLoginCenter instead of here, and the index is left
            // pointing at it rather than reset.
            if (nextGift.type.equals("1")) {
                XYLoginCenter.instance().showLoginGift(this);
                finish();
                return;
            }
            this.gift = nextGift;
            showGift();
            return;
        }
        finish();
        XYLoginCenter.instance().currentPostion = 0;
    }
}
