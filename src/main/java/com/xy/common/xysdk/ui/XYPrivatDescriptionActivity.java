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

/**
 * Lists privacy-related agreements from the settings. Tapping an entry opens its URL outside the
 * SDK.
 */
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
        this.backButton.setImageBitmap(SdkAssets.loadBitmap(this, "xyyou2_gray_back.png"));
        this.backButton.setVisibility(View.VISIBLE);
        // Only the back arrow is offered on this screen; the close icon is hidden.
        this.closeButton.setVisibility(View.GONE);
        setupViews();
        bindBackListener();
    }

    private void setupViews() {
        String str = "隐私相关说明";
        this.titleView.setText(str);
        ViewStyleUtils.setTextStyle(this.titleView, XYTheme.loginTipSize, XYTheme.primaryColor);

        String name = "";
        // The image name stays empty only for a "liuyan" channel in portrait.
        if (!SdkAssets.channel.contains("liuyan") || DeviceUtils.isLandscape(this)) {
            name = "xyyou2_bigdialogbackground.png";
        }

        // There are three cases. Any other channel uses the themed size and background colour.
        // "liuyan" in landscape uses a fixed 450 x 370 with a transparent inner background.
        // "liuyan" in portrait uses the themed values with no image name.
        if (!SdkAssets.channel.contains("liuyan") || !DeviceUtils.isLandscape(this)) {
            ViewStyleUtils.setBackgroundImage(this, this.descriptionContainer, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, name);
            this.backgroundLayout.setBackground(ViewStyleUtils.createBackground(this, this.backgroundLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setBackgroundImage(this, this.descriptionContainer, 450, 370, name);
            this.backgroundLayout.setBackground(ViewStyleUtils.createBackground(this, this.backgroundLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        }

        // With a null or empty agreement list, no adapter or click listener is set and the list
        // stays empty.
        if (XYSdkPresenter.getSettings(this).agreement_list == null || XYSdkPresenter.getSettings(this).agreement_list.size() == 0) {
            return;
        }
        PrivateAdapter privateAdapter = new PrivateAdapter(this, XYSdkPresenter.getSettings(this).agreement_list);
        this.adapter = privateAdapter;
        this.privateListView.setAdapter(privateAdapter);
        this.privateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The tapped row is looked up again in the current settings by position. This
                // assumes the list still matches the one the adapter was built from.
                XYPrivatDescriptionActivity.this.currentAgreement = XYSdkPresenter.getSettings(XYPrivatDescriptionActivity.this).agreement_list.get(i);
                // Entries without a URL do nothing when tapped.
                if (!TextUtils.isEmpty(XYPrivatDescriptionActivity.this.currentAgreement.url)) {
                    XYPrivatDescriptionActivity xYPrivatDescriptionActivity = XYPrivatDescriptionActivity.this;
                    xYPrivatDescriptionActivity.openUrl(xYPrivatDescriptionActivity.currentAgreement.url);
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

    private void openUrl(String str) {
        Uri parse = Uri.parse(str);
        Intent intent = new Intent(Intent.ACTION_VIEW, parse);
        // The viewer starts in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
