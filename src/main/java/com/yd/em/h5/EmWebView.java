/*
 * A WebView that enables JavaScript and DOM storage, fits pages to its width, shows a centered
 * spinner while a page loads and reports scroll changes to one registered callback. Both
 * constructors call setupWebView, which builds the spinner container as a child view and installs
 * the two clients. PageWebViewClient keeps http, https, ftp and file links inside the view and
 * hands every other scheme to an outside app. The page callbacks and the chrome client's progress
 * both toggle the spinner.
 */
package com.yd.em.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class EmWebView extends WebView {

    public ProgressBar getProgressbar() {
        return progressbar;
    }

    /**
     * Replacing the bar only changes which view the clients show and hide. The one added to
     * container in setupWebView stays in the layout.
     */
    public void setProgressbar(ProgressBar progressbar) {
        this.progressbar = progressbar;
    }

    private ProgressBar progressbar;
    /**
     * A full-size holder that centers the spinner, added as a child of the web view itself.
     */
    public LinearLayout container;
    /**
     * Only one callback is kept, and setting a new one replaces it. When it is null, scrolls are
     * not reported.
     */
    private ScrollChangeCallback scrollCallback;

    public EmWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public EmWebView(Context context) {
        super(context);
        setupWebView(context);
    }

    public void setupWebView(Context context) {
        setLayerType(View.LAYER_TYPE_NONE, null);
        getSettings().setJavaScriptEnabled(true);
        // 开启 DOM storage API 功能
        getSettings().setDomStorageEnabled(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        //支持缩放
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(false);
        // Overview mode with a wide viewport makes the page zoom out to the view's width. Pinch
        // zoom stays on with the on-screen controls off.
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists from Lollipop on. Compatibility mode lets an https page
            // load some http content.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        /**
         创建居中的进度条容器
         */
        container = new LinearLayout(context);
        // WebView lays out its children as an AbsoluteLayout, so these params, at 0,0 with full
        // size, make the container cover the whole view.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0);
        container.setLayoutParams(params);

        container.setGravity(Gravity.CENTER);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressbar.setLayoutParams(progressParams);
        container.addView(progressbar);
        addView(container);
        setWebChromeClient(new ProgressChromeClient());
        setWebViewClient(new PageWebViewClient());
    }

    /**
     * 是否有可处理该 intent 的 activity
     *
     * @param intent
     * @return
     */
    private boolean hasActivityFor(Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones
        // startActivity can resolve for an implicit intent.
        return getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * whether http url
     *
     * @param url
     * @return
     */
    private boolean isHttpUrl(String url) {
        return url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("ftp://");
    }

    private boolean isFileUrl(String url) {
        return url.startsWith("file://");
    }

    private void openExternal(Uri uri) {
        if (uri != null) {
            try {
                // Clearing the component and selector leaves the intent to be resolved by its
                // action, category and data alone. Any exception, and the case where no activity
                // matches, end silently.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                //没有任务栈则新建之
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (hasActivityFor(intent)) {
                    getContext().startActivity(intent);
                }
            } catch (Exception e) {
            }
        }
    }

    class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The same rules apply as in the string overload: file and http-like URLs stay in
                // this view by returning false, and anything else goes to openExternal.
                if (isFileUrl(request.getUrl().toString().toLowerCase())) {
                    return false;
                }
                if (isHttpUrl(request.getUrl().toString().toLowerCase())) {
                    return false;
                } else {
                    openExternal(request.getUrl());
                }
            } else {
                view.loadUrl(request.toString());
            }
            // Returning true means this class has taken over the navigation, by handing it to another
            // app; http links and their redirects are left to the WebView, which keeps a redirect
            // in the same history entry.
            return true;
        }

        /**
         * http 类链接在本 WebView 内加载，其他 scheme 交给外部应用处理
         *
         * @param view the webView
         * @param url  the inteception url
         * @return whether to break url request procedure.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A tel: link or a custom app scheme goes to openExternal, and returning true stops
            // this view from loading it. An https URL returns false and loads here.
            if (isFileUrl(url.toLowerCase())) {
                return false;
            }
            if (isHttpUrl(url.toLowerCase())) {
                return false;
            } else {
                openExternal(Uri.parse(url));
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The spinner shows on each page start and hides on finish.
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView webview, String paramString) {
            progressbar.setVisibility(View.GONE);
        }
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 percent the spinner is hidden, and any lower progress shows it again, so it
            // also covers loads that do not fire the page callbacks.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() != View.VISIBLE) {
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    public void setScrollChangeCallback(ScrollChangeCallback scrollChangeCallback) {
        this.scrollCallback = scrollChangeCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the view's scroll state is updated before the callback sees it. l
        // and t are the new horizontal and vertical offsets, and oldl and oldt are the previous
        // ones.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            scrollCallback.onScrolled(l, t, oldl, oldt);
        }
    }

    //滚动监听
    public interface ScrollChangeCallback {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
