/*
 * Robolectric tests that tap the main screen's bottom tabs, its QR button and the back key, then
 * check the pager page, navigator title, loaded URL, toast or started activity that each action
 * yields. Logging in, waiting and request checks come from AppTestSupport. Logging in before the
 * activity is built is what lets pages read the user, as the userNo in the bus URL shows. The page
 * helper hands waitFor a Callable that turns true once the pager sits on a given item, so a tab
 * switch is not assumed to land at once.
 */
package com.pelnenia.jhtrip.uis.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import com.pelnenia.jhtrip.AppTestSupport;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.uis.common.LoginActivity;
import com.pelnenia.jhtrip.uis.personal.infos.ApplyQcodeActivity;
import com.pelnenia.jhtrip.uis.qrcode.QrcodeActivity;
import com.pelnenia.jhtrip.views.TabsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.JhApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestSupport {

    @Test
    public void eachTabShowsItsPage() throws Exception {
        logIn(PHONE, PASSWORD);
        // A last-known GPS fix is seeded before the activity is built so the bus page can put it
        // into its URL; the expected URL puts longitude before latitude.
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(32.9052);
        place.setLongitude(119.2801);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, place);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        TabsAdapter pages = (TabsAdapter) pager.getAdapter();

        // The bus tab maps to pager item 1, whose fragment's WebView must have loaded the
        // line-search URL with the user number and both coordinates.
        main.findViewById(R.id.radio_bus).performClick();
        waitFor(page(pager, 1));
        WebView web = pages.getItem(1).getView().findViewById(R.id.web_view);
        assertEquals("https://" + JhApiStandIn.HOST + "/jhgj/lineSearch/toLineSearch?userNo=10001&lng=119.2801&lat=32.9052#",
                shadowOf(web).getLastLoadedUrl());

        // The title view is taken from item 3 before tapping, and this same TextView is then
        // checked for both the wallet and the personal tabs.
        TextView title = pages.getItem(3).getView().findViewById(R.id.navigator_title);
        main.findViewById(R.id.radio_recharge).performClick();
        waitFor(page(pager, 3));
        assertEquals(main.getString(R.string.wallet_title), title.getText().toString());
        waitForRequest("http://" + JhApiStandIn.HOST + "/jhgj/sanlian/getAccountInfo");
        // After the wallet page has asked for the account info, the recharge radio is expected to
        // be left unchecked.
        assertFalse(((Checkable) main.findViewById(R.id.radio_recharge)).isChecked());

        main.findViewById(R.id.radio_personal).performClick();
        assertEquals(main.getString(R.string.personal_title), title.getText().toString());
        assertFalse(((Checkable) main.findViewById(R.id.radio_personal)).isChecked());

        main.findViewById(R.id.radio_index).performClick();
        waitFor(page(pager, 0));
    }

    @Test
    public void theQrButtonAsksForALogInThenAnAccount() throws Exception {
        // No log-in yet, so the first tap must start the log-in screen. 13900000000 is then a user
        // without a QR account, who gets a toast and the apply screen, and PHONE finally reaches
        // the QR code.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_qrcode).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
        logIn("13900000000", PASSWORD);
        main.findViewById(R.id.layout_qrcode).performClick();
        assertEquals("请先开通二维码账户", ShadowToast.getTextOfLatestToast());
        assertEquals(ApplyQcodeActivity.class.getName(), started(main));
        logIn(PHONE, PASSWORD);
        main.findViewById(R.id.layout_qrcode).performClick();
        assertEquals(QrcodeActivity.class.getName(), started(main));
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("再按一次退出" + main.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        // Waiting 2.5 seconds lets the two-second window lapse, so the next press counts as a
        // first press again; only a third, quick press finishes the activity and kills the
        // process.
        Thread.sleep(2500);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Pops the oldest started-activity intent from the shadow's queue, so each call checks one
     * start, in order.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static Callable<Boolean> page(final ViewPager pager, final int item) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == item;
            }
        };
    }
}
