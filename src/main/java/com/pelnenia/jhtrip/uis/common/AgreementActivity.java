/*
 * Shows a titled agreement page whose title and HTML body arrive as intent extras under
 * EXTRA_TITLE and EXTRA_CONTENT. onCreate binds views, reads the extras and then fills the title
 * and text view, in that order so initViews sees the loaded strings.
 */
package com.pelnenia.jhtrip.uis.common;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;

/**
 * 协议类展示页
 */

public class AgreementActivity extends TntNavigatorActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    @BindView(R.id.tv_agreement)
    TextView mTvAgreement;

    private String mTitle;
    private String mAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ButterKnife.bind(this);
        initDatas();
        initViews();
    }

    private void initDatas(){
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mAgreement = getIntent().getStringExtra(EXTRA_CONTENT);
    }

    private void initViews(){
        setTitle(mTitle);
        // The body is parsed as HTML, so tags in the content become text formatting.
        mTvAgreement.setText(Html.fromHtml(mAgreement));
    }
}
