/*
 * Tests for the transaction-records screen opened from the fifth cell of the home grid. The screen
 * is built from the intent that this tap started. Its first query must cover a range from one
 * month back to tomorrow. The list loads by pages and can be narrowed by type through a dialog. A
 * user without a QR account is sent to open one first.
 */
package com.pelnenia.jhtrip.uis.personal.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.uis.main.MainScreenSupport;
import com.pelnenia.jhtrip.uis.personal.infos.ApplyQcodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TransactionsTest extends MainScreenSupport {

    @Test
    public void theHomeGridShowsTheRidesOfLastMonthByPageAndEachTypeOnPick() throws Exception {
        MainActivity main = openMain(PHONE, PASSWORD);
        tapGrid(main, 4);
        Activity records = Robolectric.buildActivity(TransactionsActivity.class, started(TransactionsActivity.class)).setup().get();
        ListView list = (ListView) records.findViewById(R.id.lv_transactions);
        waitFor(rows(list, 20));
        // The first postTxnQuery request recorded by the server carries the date range.
        StandInServer.Request query = server.requestsTo(SANLIAN + "postTxnQuery").get(0);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Example: on 2024-03-31 the start clamps to 2024-02-29 and the end rolls over to
        // 2024-04-01.
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.MONTH, -1);
        to.add(Calendar.DATE, 1);
        assertEquals(day.format(from.getTime()) + " " + day.format(to.getTime()), query.param("StartDate") + " " + query.param("EndDate"));
        // The next page adds three rows, 23 in all; the last is a reversed ride, shown with a
        // suffix on its type.
        loadMoreFailingOnce(list);
        waitFor(rows(list, 23));
        assertEquals("扫码乘车", row(list, 0, R.id.tv_type));
        assertEquals("扫码乘车 (已撤销)", row(list, 22, R.id.tv_type));

        // Type 0 leaves two rows, starting with a credit of 10.00; type 1 leaves one debit of
        // 8.50, whose balance field is hidden.
        pick(records, 0);
        waitFor(rows(list, 2));
        assertEquals("+10.00", row(list, 0, R.id.tv_amount));
        pick(records, 1);
        waitFor(rows(list, 1));
        assertEquals("-8.50", row(list, 0, R.id.tv_amount));
        // getView with no recycled view builds row 0 afresh from the adapter so its balance field
        // can be read.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_balance).getVisibility());
    }

    @Test
    public void withoutAnAccountTheUserOpensOneAndItsRecordsShowTheEmptyView() throws Exception {
        MainActivity main = openMain(SECOND_PHONE, PASSWORD);
        tapGrid(main, 4);
        // Without an account the records screen finishes at once and the apply screen is started.
        // Once applying has finished, the records screen opens and, having no records, shows its
        // empty view and hides the list.
        Activity refused = Robolectric.buildActivity(TransactionsActivity.class, started(TransactionsActivity.class)).setup().get();
        assertTrue(refused.isFinishing());
        Activity applying = Robolectric.buildActivity(ApplyQcodeActivity.class, started(ApplyQcodeActivity.class)).setup().get();
        apply(decor(applying));
        waitFor(finished(applying));
        tapGrid(main, 4);
        final Activity records = Robolectric.buildActivity(TransactionsActivity.class, started(TransactionsActivity.class)).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return records.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, records.findViewById(R.id.lv_transactions).getVisibility());
    }

    /** Picks a type in the type dialog of the records' header. */
    private static void pick(Activity records, int position) throws Exception {
        // The first child of the header's right group opens the type dialog, whose DialogPlus list
        // is found through the decor view.
        tap(((ViewGroup) records.findViewById(R.id.layout_sub_rights)).getChildAt(0));
        ListView types = (ListView) decor(records).findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
        types.performItemClick(null, position, position);
    }
}
