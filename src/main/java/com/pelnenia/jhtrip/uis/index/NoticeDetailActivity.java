/*
 * Shows one notice passed in by Intent. After the layout is set and its text views are bound, the
 * serialized notice extra fills the title, a formatted creation time and an HTML-rendered body.
 */
package com.pelnenia.jhtrip.uis.index;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.models.api.bean.Notice;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;

/**
 * 通知详情
 */
public class NoticeDetailActivity extends TntNavigatorActivity {

    /**
     * Intent extra key; the caller must put a Serializable Notice under it.
     */
    public static final String EXTRA_NOTICE = "notice";

    @BindView(R.id.tv_notice_title)
    TextView mTvNoticeTitle;
    @BindView(R.id.tv_notice_time)
    TextView mTvNoticeTime;
    @BindView(R.id.tv_notice_content)
    TextView mTvNoticeContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice_detail);
        ButterKnife.bind(this);

        initViews();
    }

    private void initViews() {
        // With no extra the cast yields null and the views keep their layout text; a value of
        // another type would throw ClassCastException here.
        Notice notice = (Notice) getIntent().getSerializableExtra(EXTRA_NOTICE);
        if (notice != null) {
            mTvNoticeTitle.setText(notice.getTitle());
            mTvNoticeTime.setText(notice.getCreateTime("yyyy-MM-dd HH:mm"));
            mTvNoticeContent.setText(Html.fromHtml(notice.getContent()));
        }
    }
}
