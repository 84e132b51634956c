/*
 * Exercises the recharge screen, where an amount picked in the grid and a way to pay lead to a
 * postAccountTopup order. A WeChat answer handed to WXPayEntryActivity then produces the success
 * dialog and a payCallBack request, and the balance grows. Grid position 1 is 30, so 26.50 becomes
 * 56.50. The tests also cover a retry after an order fails on expired tokens, an unpaid Alipay
 * result, messages for a missing amount or way, and the receiver for WeChat's refresh broadcast.
 */
package com.pelnenia.jhtrip.uis.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.pelnenia.jhtrip.AppRegister;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.globals.AppParam;
import com.pelnenia.jhtrip.pays.WechatPayEvent;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.uis.main.MainScreenSupport;
import com.pelnenia.jhtrip.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends MainScreenSupport {

    @Test
    public void aPaidWeChatAnswerGrowsTheBalanceAndTheWalletShowsIt() throws Exception {
        MainActivity main = openMain(PHONE, PASSWORD);
        tap(main.findViewById(R.id.radio_recharge));
        View wallet = page(main).getView();
        waitFor(shows(wallet, R.id.tv_balance, "26.50"));
        tap(wallet.findViewById(R.id.layout_recharge));
        Activity recharge = Robolectric.buildActivity(YKRechargeActivity.class, started(YKRechargeActivity.class)).setup().get();
        pay(recharge, 1, R.id.cb_wechat);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the order has gone out and the latest dialog has closed, so the
                // answer below arrives only after the order is done.
                return !server.requestsTo(SANLIAN + "postAccountTopup").isEmpty() && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // PayMethodId "0" marks the WeChat order.
        assertEquals("0", server.requestsTo(SANLIAN + "postAccountTopup").get(0).param("PayMethodId"));
        // with no WeChat app here, the test hands the app WeChat's answer as WeChat would
        Robolectric.buildActivity(WXPayEntryActivity.class, paidWeChatAnswer()).setup();
        waitFor(shows(decor(recharge), R.id.dialog_msg, "您已成功支付30元"));
        waitForRequest(SANLIAN + "payCallBack");
        // The wallet view from the main screen, still in place, reloads to 26.50 + 30 = 56.50.
        waitFor(shows(wallet, R.id.tv_balance, "56.50"));
        assertEquals("56.50", api.balance(ACCOUNT));
    }

    @Test
    public void aSecondWeChatPayAfterAFailedOrderSendsItsOrder() throws Exception {
        logIn(PHONE, PASSWORD);
        // Expired tokens make the order request fail.
        api.expireTokens();
        Activity recharge = Robolectric.buildActivity(YKRechargeActivity.class).setup().get();
        pay(recharge, 1, R.id.cb_wechat);
        // the order fails: whichever of its two expiry dialogs (the log-in one, the order's) comes first shows, and the
        // pay stops waiting for WeChat's answer
        waitFor(shows(decor(recharge), R.id.dialog_msg, "过期"));
        // Once no WechatPayEvent subscriber remains, the first pay has given up waiting for an
        // answer.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !EventBus.getDefault().hasSubscriberForEvent(WechatPayEvent.class);
            }
        });
        // The amount and the way stay picked, so one tap on the button is a full retry; a second
        // topup request proves the retry is not blocked by the failed one.
        tap(recharge.findViewById(R.id.btn_recharge));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestsTo(SANLIAN + "postAccountTopup").size() == 2;
            }
        });
    }

    @Test
    public void anUnpaidAlipayAnswerLeavesTheBalance() throws Exception {
        logIn(PHONE, PASSWORD);
        Activity recharge = Robolectric.buildActivity(YKRechargeActivity.class).setup().get();
        pay(recharge, 1, R.id.cb_alipay);
        waitFor(shows(decor(recharge), R.id.dialog_msg, "支付失败"));
        waitForRequest(SANLIAN + "payCallBack");
        // The unpaid answer is still reported, with PayResult "0", and the balance stays 26.50.
        assertEquals("0", server.requestsTo(SANLIAN + "payCallBack").get(0).param("PayResult"));
        assertEquals("26.50", api.balance(ACCOUNT));
    }

    @Test
    public void noAmountOrNoWayToPayShowsItsMessage() throws Exception {
        Activity recharge = Robolectric.buildActivity(YKRechargeActivity.class).setup().get();
        tap(recharge.findViewById(R.id.btn_recharge));
        assertEquals(recharge.getString(R.string.ykrecharge_msg_recharge_amount), ShadowToast.getTextOfLatestToast());
        // Amount position 2 with way 0, so no pay-way box is tapped.
        pay(recharge, 2, 0);
        assertEquals(recharge.getString(R.string.ykrecharge_msg_recharge_way), ShadowToast.getTextOfLatestToast());
        // Neither check sent any request to the payment server.
        assertTrue(server.requestsTo(SANLIAN).isEmpty());
    }

    @Test
    public void weChatsRefreshBroadcastReachesAppRegister() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // AppRegister is the first receiver registered for WeChat's refresh action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).get(0) instanceof AppRegister);
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        // Idling the main looper delivers the broadcast; the test passes when AppRegister handles
        // it without throwing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an amount and, unless 0, a way to pay, then taps recharge. */
    private static void pay(Activity recharge, int amount, int way) {
        ((AdapterView<?>) recharge.findViewById(R.id.gv_amounts)).performItemClick(null, amount, amount);
        // 0 is never a view id here, so it serves as "no way picked".
        if (way != 0) {
            tap(recharge.findViewById(way));
        }
        tap(recharge.findViewById(R.id.btn_recharge));
    }

    /** WeChat's pay answer as its app hands it to WXPayEntryActivity: the PayResp bundle and what handleIntent checks. */
    private static Intent paidWeChatAnswer() {
        // errCode 0 is the SDK's success code, so this answer reads as paid.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // The timestamp gives each run its own transaction id.
        resp.transaction = "wx" + System.currentTimeMillis();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The message content carries the app's WeChat app id.
        String content = "weixin://sendresp?appid=" + AppParam.JINHU_WECHAT_APPID;
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }
}
