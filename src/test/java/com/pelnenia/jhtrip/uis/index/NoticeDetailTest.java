/*
 * Builds a Notice from JSON with Gson, passes it to NoticeDetailActivity in its EXTRA_NOTICE
 * extra, and checks the shown title, the formatted time and the content. The content is expected
 * as plain text with its HTML tags removed.
 */
package com.pelnenia.jhtrip.uis.index;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnenia.jhtrip.AppTestSupport;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.models.api.bean.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailTest extends AppTestSupport {

    @Test
    public void aNoticeShowsItsTitleTimeAndHtmlContent() throws Exception {
        // The time is parsed in the default time zone, so the shown time equals the typed one
        // wherever the test runs, as long as the activity also formats in that zone.
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2019-03-01 08:30").getTime();
        // Going through Gson fills the bean the way an API reply would, with createTime given as
        // epoch milliseconds.
        Notice notice = new Gson().fromJson("{\"thisId\":\"7\",\"title\":\"2路公交临时改道\",\"createTime\":" + at
                + ",\"content\":\"<p>因道路施工，<b>2路</b>临时改道。</p>\"}", Notice.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class)
                .putExtra(NoticeDetailActivity.EXTRA_NOTICE, notice);
        Activity detail = Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
        assertEquals("2路公交临时改道", text(detail, R.id.tv_notice_title));
        assertEquals("2019-03-01 08:30", text(detail, R.id.tv_notice_time));
        // Tags such as the bold element must be gone from the text, and trim drops any surrounding
        // whitespace the HTML rendering adds.
        assertEquals("因道路施工，2路临时改道。", text(detail, R.id.tv_notice_content).trim());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
