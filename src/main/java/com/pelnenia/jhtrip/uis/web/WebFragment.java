/*
 * Shows a web page in a WebView with JavaScript and DOM storage on, and gives the page an
 * AndroidJs object under the name "android". A URL may arrive before the view exists: reloadUrl
 * keeps it in mUrl and the first-view callback loads it. Page titles become the host activity's
 * title. A login result with RESULT_OK hands the stored user data back to the page through
 * AndroidJs.loginResult.
 */
package com.pelnenia.jhtrip.uis.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.js.AndroidJs;
import com.pelnenia.jhtrip.models.api.bean.UserMessage;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.TntCacheFragment;

/**
 * H5 page in a WebView with AndroidJs as its JavaScript interface "android".
 */
public class WebFragment extends TntCacheFragment {

    public static final String JS_INTERFACE_NAME = "android";

    private WebView mWebView;
    private AndroidJs mAndroidJs;
    private String mUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, container, R.layout.fragment_web, new IFirstViewCreated() {
            @Override
            public void onFirstViewCreated(View view) {
                mWebView = (WebView) view.findViewById(R.id.web_view);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setDomStorageEnabled(true);
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing it to a browser app.
                mWebView.setWebViewClient(new WebViewClient());
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        // The title can arrive after the fragment is detached, when getActivity
                        // returns null.
                        if (getActivity() != null) {
                            getActivity().setTitle(title);
                        }
                    }
                });
                mAndroidJs = new AndroidJs(getActivity(), mWebView);
                mWebView.addJavascriptInterface(mAndroidJs, JS_INTERFACE_NAME);
                // Covers reloadUrl called before the view existed, as WebActivity does before
                // adding the fragment.
                if (mUrl != null) {
                    mWebView.loadUrl(mUrl);
                }
            }
        });
    }

    /** Loads url now, or once the WebView is made. */
    public void reloadUrl(String url) {
        mUrl = url;
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /** The host forwards its results here: a log in asked by the page is handed back to it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Const.REQ_CODE_LOGIN && resultCode == Activity.RESULT_OK && mAndroidJs != null) {
            DataModel dataModel = DataModel.getInstance();
            UserMessage message = dataModel.getUserMessage();
            // A missing user message or QR account is sent as empty strings rather than null.
            mAndroidJs.loginResult(dataModel.getUserNo(), message == null ? "" : message.getTel(),
                    message == null ? "" : message.getUserName(), dataModel.getToken(),
                    dataModel.hasQcodeAccount() ? dataModel.getQcodeAccount().getAccountNO() : "");
        }
    }
}
