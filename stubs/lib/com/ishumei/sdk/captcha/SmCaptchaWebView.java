// Stand-in for the Shumei captcha web view: shows a one-button check page instead of the vendor's
// hosted slider; passing it (the page's button, or a click on the view) reports a fresh rid to the listener.
package com.ishumei.sdk.captcha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.UUID;

public class SmCaptchaWebView extends WebView {
    public static final int SMCAPTCHA_SUCCESS = 0;
    private static final int SMCAPTCHA_WV_PARAMS_ERROR = 1001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultListener listener;

    public static class SmOption {
        public String organization, appId, mode;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        /** slide / select / icon_select */
        public void setMode(String mode) {
            this.mode = mode;
        }
    }

    public interface ResultListener {
        void onReady();

        void onSuccess(CharSequence rid, boolean pass);

        void onError(int code);
    }

    public SmCaptchaWebView(Context context) {
        super(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public int initWithOption(SmOption option, ResultListener listener) {
        if (option == null || listener == null || TextUtils.isEmpty(option.organization)) {
            return SMCAPTCHA_WV_PARAMS_ERROR;
        }
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "smcaptcha");
        // The page never reads option.mode or appId, so a single button passes whatever mode was
        // set; in the real captcha, the mode picks the puzzle the player must solve.
        loadDataWithBaseURL(null, "<html><body style='text-align:center;padding-top:40px'>"
                + "<button style='font-size:18px;padding:12px 24px' onclick='smcaptcha.pass()'>点击完成验证</button>"
                + "</body></html>", "text/html", "utf-8", null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ResultListener l = SmCaptchaWebView.this.listener;
                if (l != null) {
                    l.onReady();
                }
            }
        });
        return SMCAPTCHA_SUCCESS;
    }

    @Override
    public boolean performClick() {
        pass();
        return super.performClick();
    }

    private void pass() {
        final ResultListener l = listener;
        if (l == null) {
            return;
        }
        listener = null;
        final String rid = UUID.randomUUID().toString().replace("-", "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // pass is always true and onError is never called here, while the real captcha
                // reports whether the check was passed.
                l.onSuccess(rid, true);
            }
        });
    }

    public class Bridge {
        @JavascriptInterface
        public void pass() {
            SmCaptchaWebView.this.pass();
        }
    }
}
