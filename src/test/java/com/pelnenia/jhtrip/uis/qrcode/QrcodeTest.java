/*
 * Exercises the QR-code screen opened from the main screen or built on its own. Each code shown
 * costs one postAccountDebit request, so the tests count those requests through debits. They cover
 * the user line, the balance, the refresh cooldown, the recharge dialog when the balance is too
 * low, and a timer tick that is still queued when the screen stops.
 */
package com.pelnenia.jhtrip.uis.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.uis.main.MainScreenSupport;
import com.pelnenia.jhtrip.uis.recharge.YKRechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class QrcodeTest extends MainScreenSupport {

    @Test
    public void theQrButtonShowsTheUserTheBalanceAndACodeThatRefreshes() throws Exception {
        MainActivity main = openMain(PHONE, PASSWORD);
        tap(main.findViewById(R.id.layout_qrcode));
        // The screen is built from the intent the main screen started, so it gets whatever extras
        // that tap put on it.
        Activity qrcode = Robolectric.buildActivity(QrcodeActivity.class, started(QrcodeActivity.class)).setup().get();
        assertTrue(text(decor(qrcode), R.id.tv_username).contains(PHONE));
        waitFor(shows(decor(qrcode), R.id.tv_balance, "26.50"));
        // The first code shown is the first debit request.
        waitFor(debits(1));
        waitFor(shows(decor(qrcode), R.id.tv_refresh_time, "20"));
        TextView refresh = (TextView) qrcode.findViewById(R.id.btn_refresh);
        tap(refresh);
        // Right after the tap the button shows a 3-second cooldown and stays disabled until its
        // text returns to the refresh string.
        assertEquals("3S", refresh.getText().toString());
        assertFalse(refresh.isEnabled());
        // The refresh makes the second debit request; the cooldown ends only after it.
        waitFor(debits(2));
        waitFor(shows(decor(qrcode), R.id.btn_refresh, qrcode.getString(R.string.qrcode_text_refresh)));
        assertTrue(refresh.isEnabled());
    }

    @Test
    public void aLowBalanceOffersARecharge() throws Exception {
        logIn(PHONE, PASSWORD);
        // the balance goes back as a refund made elsewhere would: only the 1.00 fee balance stays, below one fare
        ApiRequest refund = new ApiRequest();
        refund.addParam("token", DataModel.getInstance().getToken());
        refund.addParam("AccountNO", ACCOUNT);
        ApiClient.getInstance().postRefund(refund, null, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1.00".equals(api.balance(ACCOUNT));
            }
        });
        // Built with no intent from the main screen; the log-in alone gives it the token it needs.
        Activity qrcode = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        waitFor(shows(decor(qrcode), R.id.dialog_msg, qrcode.getString(R.string.qrcode_dialog_lack_of_balance_msg)));
        tap(decor(qrcode).findViewById(R.id.dialog_btn));
        assertNotNull(started(YKRechargeActivity.class));
    }

    @Test
    public void aCodeTickQueuedAsTheScreenStopsIsDroppedWithoutACharge() throws Exception {
        logIn(PHONE, PASSWORD);
        ActivityController<QrcodeActivity> controller = Robolectric.buildActivity(QrcodeActivity.class).setup();
        waitFor(debits(1));
        // A tick of the screen's timer task is queued before pause and stop, and the looper runs
        // it only after the screen has stopped.
        fireTimer(controller.get(), "mTimerTask");
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        // Still exactly one debit, so the tick that ran after the stop asked for no code.
        assertEquals(1, server.requestsTo(SANLIAN + "postAccountDebit").size());
    }

    private Callable<Boolean> debits(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Equality rather than at least: an extra debit makes the wait fail instead of
                // passing early.
                return server.requestsTo(SANLIAN + "postAccountDebit").size() == count;
            }
        };
    }
}
