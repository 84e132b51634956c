/*
 * Hosts a WebFragment for the "url" extra and forwards activity results to it. The URL is handed
 * over before the fragment is added; the fragment loads it once its WebView exists. The page's
 * title later replaces the empty title set here.
 */
package com.pelnenia.jhtrip.uis.web;

import android.content.Intent;
import android.os.Bundle;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;

/**
 * H5 page from the extra "url", shown by a WebFragment.
 */
public class WebActivity extends TntNavigatorActivity {

    private WebFragment mWebFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setTitle("");
        mWebFragment = new WebFragment();
        mWebFragment.reloadUrl(getIntent().getStringExtra("url"));
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, mWebFragment).commitNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWebFragment.onActivityResult(requestCode, resultCode, data);
    }
}
