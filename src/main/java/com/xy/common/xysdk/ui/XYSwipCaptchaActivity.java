/*
 * Slide-to-verify captcha screen. onCreate binds and themes the views, sizes the drag range once
 * the first layout pass is done, and initListeners wires the SeekBar to the captcha view and
 * queues the first image load. Dragging moves the puzzle piece, and releasing asks captchaView to
 * match. A failed match loads another image from XYSdkPresenter.verifyCodeImages. A successful
 * match reports the drag duration and position through StringUtils.xy2SlidingCallback, then
 * finishes. startTime and endTime are shared between the SeekBar listener and the match listener.
 */
package com.xy.common.xysdk.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.ChannelConfig;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.ImageOptions;
import com.xy.common.xysdk.ImageTarget;
import com.xy.common.xysdk.ImageTransition;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.captchalib.SwipeCaptchaView;
import com.xy.common.xysdk.widget.ImageTransformation;
import com.xy.common.xysdk.widget.XY_SwipCatchProgressView;

//滑动验证码
public class XYSwipCaptchaActivity extends BaseControlActivity {
    public SwipeCaptchaView captchaView;
    public SeekBar dragBar;
    public ImageView queryBackButton;
    public LinearLayout swipBackLayout;
    public RelativeLayout rootLayout;
    public ImageView closeButton;
    public TextView titleView;
    public XY_SwipCatchProgressView progressView;
    // 最大进度
    public int maxProgress;
    // 开始滑动，结束滑动时间戳
    public long startTime, endTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "activity_xyswip_captcha"));

        int dp150 = (int) DensityUtils.dp2px(this, 150);
        int dp98 = (int) DensityUtils.dp2px(this, 98);
        captchaView = findViewById(ResourceUtils.getResourceId(this, "id", "swipeCaptchaView"));
        dragBar = findViewById(ResourceUtils.getResourceId(this, "id", "dragBar"));
        queryBackButton=findViewById(ResourceUtils.getResourceId(this, "id", "iv_query_back"));
        swipBackLayout=findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_swip_back"));
        rootLayout=findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_rl_swip_back"));
        queryBackButton=findViewById(ResourceUtils.getResourceId(this, "id", "iv_query_back"));
        closeButton=findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_close"));
        titleView=findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_tv_title"));
        progressView=findViewById(ResourceUtils.getResourceId(this, "id", "xy_progress_update"));
        closeButton = findViewById(ResourceUtils.getResourceId(this, "id", "xyyou_iv_close"));
        // The back arrow is shown and the close icon hidden, so queryBackButton is the on-screen
        // way out.
        queryBackButton.setImageBitmap(ChannelConfig.getAssetBitmap(this, "xyyou2_gray_back.png"));
        queryBackButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        ViewStyleUtils.setBackgroundImage(this,swipBackLayout, XYTheme.bigdialogbackgroundColorWidth,XYTheme.bigdialogbackgroundColorHeight,"xyyou2_bigdialogbackground.png");
        rootLayout.setBackground(ViewStyleUtils.createBackground(this,rootLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        titleView.setText(getString(ResourceUtils.getResourceId(this, "string", "xyyou_swipcaptch")) );
        ViewStyleUtils.setTextStyle(titleView,XYTheme.loginTipSize,XYTheme.primaryColor);

        // Removed on its first call so the range is computed once, after captchaView has a
        // measured width; before layout getWidth returns 0.
        captchaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                captchaView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                maxProgress = captchaView.getWidth() - captchaView.getMaxSwipeValue();
                dragBar.setMax(maxProgress);
                progressView.setMaxCount(maxProgress);
            }
        });

        initListeners();
    }

    private void initListeners(){
        queryBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYSwipCaptchaActivity.this.finish();
            }
        });
        captchaView.setOnCaptchaMatchListener(new SwipeCaptchaView.OnCaptchaMatchListener() {
            @Override
            public void matchFailed(SwipeCaptchaView swipeCaptchaView) {
                ToastUtils.show(XYSwipCaptchaActivity.this, "验证失败，请重试",  Toast.LENGTH_LONG);
                // 重新加载验证码图片data数据
                reloadCaptcha(XYSwipCaptchaActivity.this);
            }

            @Override
            public void matchSuccess(SwipeCaptchaView swipeCaptchaView, int positionX, int positionY) {
                // 禁止用户再次滑动
                dragBar.setEnabled(false);
                // Requires StringUtils.xy2SlidingCallback to be set before this screen opens. The
                // millisecond duration is cast to int, and the coordinates are passed as decimal
                // strings, e.g. 312 becomes "312".
                StringUtils.xy2SlidingCallback.onResult((int) (endTime - startTime), positionX + "", positionY + "");
                XYSwipCaptchaActivity.this.finish();
            }
        });
        dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 不断刷新滑块， 显示轨迹
                captchaView.setCurrentSwipeValue(progress);
                // Null-checked because the progress view comes from the layout lookup.
                if (progressView != null) {
                    progressView.setCurrentCount(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始滑动
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 结束滑动
                captchaView.matchCaptcha();
                endTime = System.currentTimeMillis();
            }
        });
        // Posting moves the first load onto the UI message queue, so it starts after onCreate has
        // returned.
        captchaView.post(new Runnable() {
            @Override
            public void run() {
                reloadCaptcha(XYSwipCaptchaActivity.this);
            }
        });
    }

    /**
     * 加载验证码图片data
     */
    private void loadCaptchaImage() {
        // Loads nothing when the list is null or empty, leaving the current image and drag bar
        // state. Any exception is caught and printed, with the same outcome.
        try {
            if (XYSdkPresenter.verifyCodeImages != null && XYSdkPresenter.verifyCodeImages.pics.size()>0) {
                int index = StringUtils.randomInt(0,XYSdkPresenter.verifyCodeImages.pics.size());

                ImageLoader.with(this)
                        .load(XYSdkPresenter.verifyCodeImages.pics.get(index))
                        .apply(ImageOptions.transformOf(new ImageTransformation(XYSwipCaptchaActivity.this,0)))
                        .into(new ImageTarget<Drawable>() {
                            @Override
                            public void onLoaded(@NonNull Drawable resource, @Nullable ImageTransition<? super Drawable> transition) {
                                // createCaptcha uses the new drawable. setProgress(0) then returns
                                // the piece to the start through onProgressChanged when the bar
                                // was not already at 0.
                                captchaView.setImageDrawable(resource);
                                captchaView.createCaptcha();
                                dragBar.setEnabled(true);
                                dragBar.setProgress(0);
                            }
                        });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 加载验证码图片data
     */
    public static void reloadCaptcha(XYSwipCaptchaActivity activity) {

        activity.loadCaptchaImage();
    }

}
