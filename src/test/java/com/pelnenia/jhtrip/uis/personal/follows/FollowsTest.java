/*
 * Tests for the followed-lines list under the personal tab: it fills in by pages, and it recovers
 * from a login that expired after the user had already left the page. openMain, tap, rows, row and
 * loadMoreFailingOnce come from MainScreenSupport.
 */
package com.pelnenia.jhtrip.uis.personal.follows;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.uis.main.MainScreenSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowsTest extends MainScreenSupport {

    @Test
    public void theFollowedLinesComeInPages() throws Exception {
        MainActivity main = openMain(PHONE, PASSWORD);
        tap(main.findViewById(R.id.radio_personal));
        tap(main.findViewById(R.id.tv_to_follows));
        ListView list = (ListView) page(main).getView().findViewById(R.id.lv_follows);
        waitFor(rows(list, 20));
        assertEquals("1路 火车站 - 汽车站", row(list, 0, R.id.tv_line_name) + " " + row(list, 0, R.id.tv_start_end));
        // The first page gives 20 rows and the next page two more, 22 in all.
        loadMoreFailingOnce(list);
        waitFor(rows(list, 22));
        assertEquals("K21路", row(list, 21, R.id.tv_line_name));
    }

    @Test
    public void aListLeftBeforeItsFailedReplyLetsTheAppGoOn() throws Exception {
        MainActivity main = openMain(PHONE, PASSWORD);
        tap(main.findViewById(R.id.radio_personal));
        // Tokens expire before the list is opened, and back is tapped before the failing reply
        // comes. The expiry dialog must still show on the activity's decor, and after a new log-in
        // the list loads again.
        api.expireTokens();
        tap(main.findViewById(R.id.tv_to_follows));
        page(main).getParentFragment().getView().findViewById(R.id.layout_left_btns).performClick();
        waitFor(shows(decor(main), R.id.dialog_msg, "登录已过期"));
        logIn(PHONE, PASSWORD);
        tap(main.findViewById(R.id.tv_to_follows));
        waitFor(rows((ListView) page(main).getView().findViewById(R.id.lv_follows), 20));
    }
}
