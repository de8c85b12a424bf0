/*
 * Lists the privacy agreements from the SDK settings and opens an agreement's URL in an external
 * viewer when its row is tapped. onCreate inflates the layout, swaps the close icon for a visible
 * back arrow and then calls setupViews and bindBackListener. setupViews sets the title, picks the
 * background from the channel name and the orientation, and fills the list from
 * XYSdkPresenter.getSettings(this).agreement_list. The only way out shown in the code is the back
 * arrow, which finishes the activity.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.data.Adapter.PrivateAdapter;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.SdkAssets;

public class XYPrivatDescriptionActivity extends BaseControlActivity {
    public ListView privateListView;
    public ImageView backButton;
    public ImageView closeButton;
    public RelativeLayout descriptionContainer;
    public PrivateAdapter adapter;
    public XY2Settings.PrivateBean currentAgreement;
    public TextView titleView;
    public RelativeLayout backgroundLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_x_y_privat_description"));
        this.titleView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        this.descriptionContainer = findViewById(ResourceUtils.getResId(this, "id", "xy_provate_description"));
        this.backButton = findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        this.closeButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        this.privateListView = findViewById(ResourceUtils.getResId(this, "id", "lv_private"));
        this.backgroundLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_usercenter_bg"));
        // The back arrow uses a bitmap loaded from the SDK assets and is made visible, while the
        // close icon is hidden, so this screen offers only a back action.
        this.backButton.setImageBitmap(SdkAssets.loadBitmap(this, "xyyou2_gray_back.png"));
        this.backButton.setVisibility(View.VISIBLE);
        this.closeButton.setVisibility(View.GONE);
        setupViews();
        bindBackListener();
    }

    private void setupViews() {
        this.titleView.setText("隐私相关说明");
        ViewStyleUtils.setTextStyle(this.titleView, XYTheme.loginTipSize, XYTheme.primaryColor);

        String bgImage = "";
        // The image name is set unless the channel contains "liuyan" and the screen is in
        // portrait; that one case passes an empty name to setBackgroundImage below.
        if (!SdkAssets.channel.contains("liuyan") || DeviceUtils.isLandscape(this)) {
            bgImage = "xyyou2_bigdialogbackground.png";
        }

        // The themed size and background colour are used in every case except a "liuyan" channel
        // in landscape. That case gets a fixed 450 x 370 image area and a transparent inner
        // background. For example, a "liuyan" channel in portrait takes this first branch with an
        // empty image name.
        if (!SdkAssets.channel.contains("liuyan") || !DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, this.descriptionContainer, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bgImage);
            this.backgroundLayout.setBackground(ViewStyleUtils.createBackground(this, this.backgroundLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(this, this.descriptionContainer, 450, 370, bgImage);
            this.backgroundLayout.setBackground(ViewStyleUtils.createBackground(this, this.backgroundLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        }

        // With a null or empty agreement list the method returns before any adapter or item
        // listener is set, so the list stays blank and rows cannot be clicked.
        if (XYSdkPresenter.getSettings(this).agreement_list == null || XYSdkPresenter.getSettings(this).agreement_list.size() == 0) {
            return;
        }
        this.adapter = new PrivateAdapter(this, XYSdkPresenter.getSettings(this).agreement_list);
        this.privateListView.setAdapter(this.adapter);
        this.privateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The settings are read again at click time and indexed by the row position, so
                // this relies on the adapter showing the same list in the same order.
                XYPrivatDescriptionActivity.this.currentAgreement = XYSdkPresenter.getSettings(XYPrivatDescriptionActivity.this).agreement_list.get(position);
                // A row whose agreement has a null or empty URL does nothing when tapped.
                if (!TextUtils.isEmpty(XYPrivatDescriptionActivity.this.currentAgreement.url)) {
                    openUrl(XYPrivatDescriptionActivity.this.currentAgreement.url);
                }
            }
        });
    }

    public void bindBackListener() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XYPrivatDescriptionActivity.this.finish();
            }
        });
    }

    private void openUrl(String url) {
        // The URL is opened with a generic VIEW intent, so the system picks the app that handles
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The viewer starts in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
