/*
 * Stand-in for SafeDK's brand-safety hooks, which only watch the calls they wrap. SafeDK is not
 * here, so each hook watches nothing; the wrapped call itself is made by the caller.
 */
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.webkit.WebView;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {}
    public static void onWebViewPageStarted(String sdkPackage, WebView webView, String url) {}
    public static void onWebViewPageFinished(String sdkPackage, WebView webView, String url) {}
    public static void onWebViewReceivedError(String sdkPackage, WebView webView, int errorCode, String description, String failingUrl) {}
    public static void onShouldOverrideUrlLoading(String sdkPackage, WebView webView, String url, boolean overridden) {}
}
