/*
 * Shows the address passed in an intent extra in a full-screen page: a 40dp title bar with back,
 * close and refresh icons sits above a SignUrlWebView. launch builds the intent. onCreate builds
 * every view in code, reads the "url" extra, loads it when it is non-empty and sends any download
 * the page starts to an external ACTION_VIEW intent. The url field keeps the first address so the
 * back icon can leave the activity instead of stepping back past it.
 */
package com.yd.common.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yd.config.store.BitmapUtil;
import com.yd.config.store.DeviceInfo;

public class YdH5Activity extends Activity {

    private SignUrlWebView webView;
    private ImageView ivBack;
    private ImageView ivClose;
    private ImageView ivRefresh;
    private String url;

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, YdH5Activity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, which is why it comes
        // ahead of setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        LinearLayout linearlayout = new LinearLayout(this);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout titleBar = new RelativeLayout(this);
        // The title bar height is fixed at 40dp, converted to pixels by DeviceInfo.dp2px.
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.dp2px(40.0F)));
        // Order matters: initChildView creates ivBack, ivClose and ivRefresh, and operateClick
        // dereferences them, so swapping these two calls would throw a NullPointerException.
        initChildView(titleBar);
        operateClick();

        webView = new SignUrlWebView(this);
        // A MATCH_PARENT height inside the vertical layout makes the web view take the space left
        // below the title bar.
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        linearlayout.removeAllViews();
        linearlayout.addView(titleBar);
        linearlayout.addView(webView);
        setContentView(linearlayout);

        // An empty or missing extra leaves the web view blank, but url is still stored for the
        // back-icon comparison.
        url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        bindDownloaderListener();
    }

    private void bindDownloaderListener() {
        webView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    private void operateClick() {
        // Close always leaves through onBackPressed, whatever history the web view holds.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        // Back steps through page history, but leaves like close when there is no history or the
        // current page equals the first address; e.g. after following one link from the start
        // page, the first tap returns to the start page and the second tap closes.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    if (webView.getUrl().equals(url)) {
                        onBackPressed();
                    } else {
                        webView.goBack();
                    }
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Positions are set by hand: back is 30x20dp with a 10dp left margin, close is 20x20dp with a
     * 60dp left margin so it sits past back, and refresh is 20x20dp pinned right with a 20dp right
     * margin, all vertically centred.
     */
    private void initChildView(RelativeLayout titleBar) {
        ivBack = new ImageView(this);
        RelativeLayout.LayoutParams ivBackLp = new RelativeLayout.LayoutParams(DeviceInfo.dp2px(30.0F), DeviceInfo.dp2px(20.0F));
        ivBackLp.addRule(RelativeLayout.CENTER_VERTICAL);
        ivBackLp.setMargins(DeviceInfo.dp2px(10.0F), 0, 0, 0);
        ivBack.setLayoutParams(ivBackLp);

        ivClose = new ImageView(this);
        RelativeLayout.LayoutParams ivCloseLp = new RelativeLayout.LayoutParams(DeviceInfo.dp2px(20.0F), DeviceInfo.dp2px(20.0F));
        ivCloseLp.addRule(RelativeLayout.CENTER_VERTICAL);
        ivCloseLp.setMargins(DeviceInfo.dp2px(60.0F), 0, 0, 0);
        ivClose.setLayoutParams(ivCloseLp);

        ivRefresh = new ImageView(this);
        RelativeLayout.LayoutParams ivRefreshLp = new RelativeLayout.LayoutParams(DeviceInfo.dp2px(20.0F), DeviceInfo.dp2px(20.0F));
        ivRefreshLp.addRule(RelativeLayout.CENTER_VERTICAL);
        ivRefreshLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivRefreshLp.setMargins(0, 0, DeviceInfo.dp2px(20.0F), 0);
        ivRefresh.setLayoutParams(ivRefreshLp);

        ivBack.setImageBitmap(BitmapUtil.loadAssetBitmap(this, "icn_back.png"));
        ivClose.setImageBitmap(BitmapUtil.loadAssetBitmap(this, "icn_close.png"));
        ivRefresh.setImageBitmap(BitmapUtil.loadAssetBitmap(this, "icn_refresh.png"));

        titleBar.addView(ivBack);
        titleBar.addView(ivClose);
        titleBar.addView(ivRefresh);
    }

    /**
     * Hands the address to whichever app resolves a browsable VIEW intent rather than downloading
     * inside the web view.
     */
    private void downloadByBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        this.startActivity(intent);
    }

    /**
     * Only the address is passed on; user agent, disposition, MIME type and length are ignored.
     */
    class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            downloadByBrowser(url);
        }

    }


}
