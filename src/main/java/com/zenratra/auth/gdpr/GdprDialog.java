/*
 * Shows a GDPR consent prompt as a non-cancelable dialog. onCreate sizes the content container by
 * the host activity's requested orientation, wires the accept and reject buttons, and loads a
 * consent page into a WebView. The WebView's client swaps the progress view for the page once it
 * finishes loading. Both buttons route to handleConsent, which persists the choice through
 * SdkInit.prefs, notifies ConsentManager and its init callback, and closes the dialog.
 * ConsentManager.gdprDialogShown is raised in onCreate and cleared on each path that dismisses
 * through handleConsent.
 */
package com.zenratra.auth.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenratra.auth.R;
import com.zenratra.auth.util.Logger3;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.partials.AppLovinNetworkBridge;
import com.safedk.android.utils.Logger;

public class GdprDialog extends Dialog {
    private View loadingView;
    private WebView webView;

    public GdprDialog(Context context) {
        super(context);
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.abc_layout_gdpr);
        // 获取横竖屏方向
        int horizontal = 24;
        int vertical = 24;
        // Orientation comes from ConsentManager.activity, not from this dialog's context. If that
        // activity is null, or its orientation is neither fixed landscape nor fixed portrait, all
        // margins stay at 24dp. Landscape gives 32dp left and right with 24dp top and bottom;
        // portrait gives 24dp left and right with 32dp top and bottom.
        Activity activity = ConsentManager.activity;
        if (activity != null) {
            int requestedOrientation = activity.getRequestedOrientation();
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                horizontal = 32;
                vertical = 24;
            } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                vertical = 32;
            }
        }
        // Both dp values are converted to pixels for the current display before being applied as
        // margins.
        int horizontalMargin = com.zenratra.auth.utils.DensityUtil.dip2px(getContext(), horizontal);
        int verticalMargin = com.zenratra.auth.utils.DensityUtil.dip2px(getContext(), vertical);
        // 根据横竖屏设置容器边距
        LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_container);
        // The cast relies on ll_container sitting directly inside a RelativeLayout in
        // abc_layout_gdpr; the existing params object is changed in place.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llContainer.getLayoutParams();
        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        this.loadingView = findViewById(R.id.progress_bar);
        View btn_reject = findViewById(R.id.btn_reject);
        View btn_accept = findViewById(R.id.btn_accept);
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                GdprDialog.this.handleConsent(false);
            }
        });
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                GdprDialog.this.handleConsent(true);
            }
        });
        this.webView = (WebView) findViewById(R.id.web_view);
        // GdprWebViewClient is what hides the progress bar and reveals the WebView when the page
        // finishes.
        this.webView.setWebViewClient(new GdprWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setBackgroundColor(Color.WHITE);
        // The page address is built from SdkConstants.domain and SdkConstants.supportEmail, so
        // both need their values before the dialog is created.
        String url = "https://img." + SdkConstants.domain + "/res/gdpr/" + SdkConstants.supportEmail + ".html";
        if (!TextUtils.isEmpty(url)) {
            AppLovinNetworkBridge.webviewLoadUrl(this.webView, url);
        }
        // Because the dialog is not cancelable, back presses and outside touches cannot close it;
        // within this class only handleConsent dismisses it.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ConsentManager.gdprDialogShown = true;
    }

    @Override // android.app.Dialog
    public void show() {
        // The window attributes are set after super.show() on every call. The window fills the
        // screen with no decor padding, so the container margins alone set the inset.
        super.show();
        // 讲Dialog放到底部
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
    }

    public void handleConsent(boolean agree) {
        try {
            // When GDPR handling is on but isEu is 0, the dialog simply closes. Nothing is stored,
            // no listener is notified and initCallback is not called.
            if (SdkConstants.gdprEnabled && SdkConstants.isEu == 0) {
                ConsentManager.gdprDialogShown = false;
                dismiss();
                return;
            }
            // The choice and the fact that it was confirmed both go into SdkConstants and are
            // persisted under agree_policy and confirm_gdpr. As a result, confirm_gdpr ends up
            // true after either button.
            SdkConstants.agreePolicy = agree;
            SdkInit.prefs.putBoolean("agree_policy", SdkConstants.agreePolicy);
            SdkConstants.confirmGdpr = true;
            SdkInit.prefs.putBoolean("confirm_gdpr", SdkConstants.confirmGdpr);
            if (agree) {
                ConsentManager.notifyGdprAgreed();
            } else {
                ConsentManager.notifyGdprRejected();
            }
            // initCallback fires only once SdkConstants.configLoaded is true; an earlier click
            // stores the choice without calling it.
            if (SdkConstants.configLoaded) {
                ConsentCallback initCallback = ConsentManager.initCallback;
                if (initCallback != null) {
                    initCallback.onConsent();
                }
            }
            Logger3.debug("_agree gdpr set confirm_gdpr=" + SdkConstants.confirmGdpr + ",agree=" + SdkConstants.agreePolicy);
            ConsentManager.gdprDialogShown = false;
            dismiss();
        } catch (Exception e) {
            Logger3.error(e.getMessage());
        }
    }

    class GdprWebViewClient extends WebViewClient {
        GdprWebViewClient() {
        }

        /**
         * Reached only from onPageFinished after the BrandSafetyUtils report has been made.
         */
        public void onPageFinishedInternal(WebView webView, String url) {
            super.onPageFinished(webView, url);
            GdprDialog.this.loadingView.setVisibility(View.GONE);
            GdprDialog.this.webView.setVisibility(View.VISIBLE);
        }

        @Override // android.webkit.WebViewClient
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
            CreativeInfoManager.onResourceLoaded("com.applovin", webView, url);
        }

        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView webView, String url) {
            Logger.d("AppLovin|SafeDK: Execution> Lcom/zenratra/auth/n4/g$c;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
            BrandSafetyUtils.onWebViewPageFinished("com.applovin", webView, url);
            onPageFinishedInternal(webView, url);
        }

        @Override // android.webkit.WebViewClient
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            BrandSafetyUtils.onWebViewPageStarted("com.applovin", webView, url);
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            BrandSafetyUtils.onWebViewReceivedError("com.applovin", webView, errorCode, description, failingUrl);
        }

        @Override // android.webkit.WebViewClient
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            // The base response, which is null from the stock WebViewClient, passes through
            // CreativeInfoManager, and the WebView uses whatever comes back.
            return CreativeInfoManager.onWebViewResponseWithHeaders("com.applovin", webView, webResourceRequest, super.shouldInterceptRequest(webView, webResourceRequest));
        }

        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // The base decision is returned unchanged; BrandSafetyUtils only observes it together
            // with the URL.
            boolean shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(webView, url);
            BrandSafetyUtils.onShouldOverrideUrlLoading("com.applovin", webView, url, shouldOverrideUrlLoading);
            return shouldOverrideUrlLoading;
        }
    }
}
