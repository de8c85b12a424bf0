/*
 * Decides at startup whether the user has already accepted the agreement. onCreate reads a stored
 * flag through PrefsHelper and either goes straight to SplashActivity or shows a PrivacyDialog
 * filled with the agreementTip.txt asset. In that text, the first occurrence of each of two
 * resource strings is colored, enlarged and made tappable, opening the user or privacy agreement
 * screen. Agree stores true and moves on; disagree stores false and closes this activity, so the
 * dialog returns on the next launch.
 */
package com.alvinex.wzcq.xy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xy.common.xysdk.PrefsHelper;
import com.xy.common.xysdk.PrivacyDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import my.alvinex.common.agreement.PrivacyAgreementActivity;
import my.alvinex.common.agreement.UserAgreementActivity;

public class AgreementActivity extends Activity {
    /**
     * Kept as a field so both button listeners dismiss the same dialog that showAgreement created.
     */
    public PrivacyDialog dialog;

    /**
     * Reads the stream as UTF-8 line by line and ends every line with \r\n, whatever separator the
     * source used, so "a\nb" becomes "a\r\nb\r\n". An IOException during reading is printed and
     * the text read so far is returned. The stream is closed by readAsset, not here.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Finishing after the start keeps Back on the splash from returning to this screen.
     */
    private void gotoNextActivity() {
        Intent intent = new Intent(this,SplashActivity.class);
        startActivity(intent);
        finish();
    }

    private void showAgreement(String assetName) {
        String assetContent = readAsset(assetName);
        dialog = new PrivacyDialog(this);

        TextView wzAgreementContent = dialog.findViewById(R.id.wz_agreement_content);
        TextView wzAgreementDisagree = dialog.findViewById(R.id.btn_wz_agreement_disagree);
        TextView wzAgreementAgree = dialog.findViewById(R.id.btn_wz_agreement_agree);

        dialog.show();

        String tip = getResources().getString(R.string.privacy_tips_user);
        String pritip = getResources().getString(R.string.privacy_tips_pri);
        // Only the first occurrence of each tip is used; the spans below run from that index over
        // the tip's length, so a 6-character tip found at 40 covers characters 40 to 46.
        int startIndex = assetContent.indexOf(tip);
        int pristartIndex = assetContent.indexOf(pritip);
        //使文字可点击
        SpannableString ss = new SpannableString(assetContent);

        //设置部分文字的样式
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF036EB8")), startIndex, tip.length() + startIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF036EB8")), pristartIndex, pritip.length() + pristartIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Passing true makes 18 a density-independent size, so the link text scales with screen
        // density.
        ss.setSpan(new AbsoluteSizeSpan(18, true), startIndex, tip.length() + startIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(18, true), pristartIndex, pritip.length() + pristartIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AgreementActivity.this, UserAgreementActivity.class);
                startActivity(intent);
            }

            // Not calling super skips ClickableSpan's default link color and underline, leaving
            // the ForegroundColorSpan's color visible.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);      //去掉下划线
            }
        };
        // The tap target covers exactly the range that was colored and resized.
        ss.setSpan(clickableSpan, startIndex, tip.length() + startIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpanpri = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AgreementActivity.this,PrivacyAgreementActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);      //去掉下划线
            }
        };
        ss.setSpan(clickableSpanpri, pristartIndex, pritip.length() + pristartIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        wzAgreementContent.setHighlightColor(Color.TRANSPARENT);   //设置点击后的颜色为透明
        wzAgreementContent.setMovementMethod(LinkMovementMethod.getInstance());    //文字可点击
        wzAgreementContent.setText(ss);

        // The size comes from the display's pixel metrics with integer math: 1080 by 1920 gives
        // 1080*4/5 = 864 by 1920*4/5 = 1536.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        params.width = screenWidth * 4 / 5;    //宽度为屏幕宽度的80%
        params.height = screenHeight * 4 / 5;  //高度为屏幕的80%
        dialog.getWindow().setAttributes(params);  //设置生效

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        wzAgreementDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Storing false makes onCreate show this dialog again on the next launch.
                PrefsHelper.set(AgreementActivity.this,PrefsHelper.PREF_NAME, PrefsHelper.KEY_AGREED, false);
                AgreementActivity.this.finish();
            }
        });

        wzAgreementAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is saved before navigating so that later launches skip straight to the
                // splash in onCreate.
                PrefsHelper.set(AgreementActivity.this,PrefsHelper.PREF_NAME, PrefsHelper.KEY_AGREED, true);
                gotoNextActivity();
            }
        });
    }

    /**
     * Opens the named asset and reads it with getString; try-with-resources closes the stream, and
     * an IOException yields null.
     */
    public String readAsset(String fileName){
        String text = null;
        try (InputStream in = getAssets().open(fileName)) {
            text = getString(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default false means a first launch with no stored flag shows the agreement.
        boolean isAgreed = (boolean) PrefsHelper.get(this, PrefsHelper.PREF_NAME, PrefsHelper.KEY_AGREED, false);
        if (isAgreed == true) {
            //下一步界面
            gotoNextActivity();
        } else {
            showAgreement("agreementTip.txt");
        }
    }
}
