/*
 * Drives the main screen's recharge tab through the wallet page after logging in, where the
 * balance first shows as 26.50. The first test checks where each wallet entry leads: the recharge
 * entry starts YKRechargeActivity, while transactions and refunds replace the shown page. The
 * second test makes a refund from the refunds page and then checks the server balance and the
 * wallet page that is shown again.
 */
package com.pelnenia.jhtrip.uis.personal.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.uis.main.MainScreenSupport;
import com.pelnenia.jhtrip.uis.recharge.YKRechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends MainScreenSupport {

    @Test
    public void theRechargeTabShowsTheWalletWithItsEntries() throws Exception {
        MainActivity main = openMain(PHONE, PASSWORD);
        tap(main.findViewById(R.id.radio_recharge));
        assertTrue(page(main) instanceof WalletFragment);
        View wallet = page(main).getView();
        waitFor(shows(wallet, R.id.tv_balance, "26.50"));
        tap(wallet.findViewById(R.id.layout_recharge));
        assertNotNull(started(YKRechargeActivity.class));
        tap(wallet.findViewById(R.id.layout_transactions));
        assertTrue(page(main) instanceof TransactionsFragment);
        // The transactions page sits inside a parent fragment, and the tapped layout lives in the
        // parent's view; the wallet's own refund entry is tapped after it.
        tap(page(main).getParentFragment().getView().findViewById(R.id.layout_left_btns));
        tap(wallet.findViewById(R.id.layout_refund));
        assertTrue(page(main) instanceof RefundsFragment);
    }

    @Test
    public void aRefundEmptiesTheBalanceAndTheWalletReloads() throws Exception {
        MainActivity main = openMain(PHONE, PASSWORD);
        tap(main.findViewById(R.id.radio_recharge));
        View wallet = page(main).getView();
        waitFor(shows(wallet, R.id.tv_balance, "26.50"));
        tap(wallet.findViewById(R.id.layout_refund));
        View refunds = page(main).getView();
        // 25.50 is the refundable part of 26.50; the 1.00 that stays is checked at the server and
        // on the wallet below.
        waitFor(shows(refunds, R.id.tv_refund_balance, "25.50"));
        tap(refunds.findViewById(R.id.btn_refund));
        waitFor(toasted("退款成功"));
        // The wallet page is the same view instance as before the refund, so its balance text must
        // change in place to pass the next check.
        assertSame(wallet, page(main).getView());
        assertEquals("1.00", api.balance(ACCOUNT));
        waitFor(shows(wallet, R.id.tv_balance, "1.00"));
    }
}
