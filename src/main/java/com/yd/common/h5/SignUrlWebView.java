package com.yd.common.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The landing page's WebView: scripts and storage on, http(s) links stay in the view, and any
 * other scheme (an app's deeplink) is handed to the system.
 */
public class SignUrlWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public SignUrlWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The view's Context need not be an Activity, and starting an activity from
                    // any other Context needs a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    // no app handles that scheme: stay on the page
                }
                // This returns true even when no app took the link, so the WebView never tries to
                // load a non-web scheme.
                return true;
            }
        });
    }
}
