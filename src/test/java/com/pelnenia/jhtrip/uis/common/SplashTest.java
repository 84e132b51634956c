/*
 * Tests SplashActivity launched the way the home screen starts it: the permission request, the
 * countdown skip button, the location-settings dialog and the first-launch privacy dialog.
 * Permissions are answered by calling onRequestPermissionsResult directly with a grant or deny
 * array; the countdown and dialogs are then awaited through waitFor conditions built by the
 * helpers at the end. DataModel's first-launch flag ties the tests together: agreeing clears it,
 * disagreeing leaves it set and kills the process, and calling launched() beforehand skips the
 * privacy dialog.
 */
package com.pelnenia.jhtrip.uis.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.pelnenia.jhtrip.AppTestSupport;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.JhApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestSupport {
    /**
     * Base of the plain-HTTP requests the splash screen sends, such as its picture and the account
     * list.
     */
    private static final String API = "http://" + JhApiStandIn.HOST + "/jhgj/";
    /**
     * The requested permissions are compared with this array as ordered lists, so the app must ask
     * for exactly these, in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void windowsVisible() {
        // Runs before every test, because the assertions below depend on isShown results for views
        // in dialogs.
        markWindowsVisible();
    }

    @Test
    public void aFirstLaunchAsksPermissionsCountsDownAndGoesOnOnceThePrivacyIsAgreed() throws Exception {
        Activity splash = launch();
        waitForRequest(API + "pic/splash.png");
        waitFor(asked(splash));
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        // Granting in the shadow application as well keeps later permission checks consistent with
        // the result passed in next.
        shadowOf(app).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[PERMISSIONS.length]); // all PERMISSION_GRANTED
        TextView pass = splash.findViewById(R.id.btn_pass);
        // The countdown starts at 5, and the wait that follows tracks it down to 1.
        assertEquals("跳过 5", pass.getText().toString());
        waitFor(text(pass, "跳过 1"));
        // The privacy dialog is still hidden while the countdown runs and appears only after it
        // ends.
        assertFalse(shown(splash, R.id.dialog_btn_agree));
        waitFor(shownIn(splash, R.id.dialog_btn_agree));
        assertEquals("用户协议和隐私政策", ((TextView) splash.getWindow().getDecorView().findViewById(R.id.dialog_title)).getText().toString());

        splash.getWindow().getDecorView().findViewById(R.id.dialog_btn_agree).performClick();
        // Agreeing records that the first launch is done before MainActivity is opened.
        assertFalse(DataModel.getInstance().isFirstLaunch());
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        waitForRequest(API + "sanlian/getAccountList");
    }

    @Test
    public void locationOffSendsToItsSettingsAndALaterLaunchSkipsToMain() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Marking the app as launched and granting permissions beforehand leaves location as the
        // only thing the splash screen stops for.
        DataModel.getInstance().launched();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        Activity splash = launch();
        waitFor(shownIn(splash, R.id.dialog_btn));
        assertEquals(splash.getString(R.string.splash_dialog_location_msg),
                ((TextView) splash.getWindow().getDecorView().findViewById(R.id.dialog_msg)).getText().toString());
        splash.getWindow().getDecorView().findViewById(R.id.dialog_btn).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The skip button stays hidden while the location dialog is up.
        assertFalse(shown(splash, R.id.btn_pass));

        shadowOf(location).setLocationEnabled(true);
        // The result code is RESULT_CANCELED, yet the skip button appears, so the splash screen
        // re-checks the location setting itself instead of relying on the result.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(shown(splash, R.id.btn_pass));
        splash.findViewById(R.id.btn_pass).performClick();
        // No privacy dialog appears, because launched() already recorded the first launch.
        assertFalse(shown(splash, R.id.dialog_btn_agree));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsGoOnWithAWarningAndDisagreeingToThePrivacyEndsTheApp() throws Exception {
        Activity splash = launch();
        waitFor(asked(splash));
        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The array is filled explicitly, because a new int array holds only zeros and would read
        // as all granted.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, PERMISSIONS, denied);
        assertEquals("拒绝权限会导致功能无法正常使用", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(splash, R.id.btn_pass));
        splash.findViewById(R.id.btn_pass).performClick();
        splash.getWindow().getDecorView().findViewById(R.id.dialog_btn_disagree).performClick();
        // ShadowProcess only records the kill, so the test keeps running to check the state left
        // behind.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(DataModel.getInstance().isFirstLaunch());
        // The app ends through the process kill, not by finishing the activity, and the
        // first-launch flag stays set for the next start.
        assertFalse(splash.isFinishing());
    }

    /** The launcher's activity, started from the MAIN/LAUNCHER intent as the home screen does. */
    private Activity launch() {
        // The intent names only an action, a category and the package, so resolveActivity returns
        // whatever activity the manifest declares as the launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        // Fails if the manifest's launcher entry is not SplashActivity.
        assertEquals(SplashActivity.class.getName(), info.name);
        // setClassName gives the intent the explicit component a launcher's intent would carry.
        return Robolectric.buildActivity(SplashActivity.class, launcher.setClassName(info.packageName, info.name)).setup().get();
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        return view != null && view.isShown();
    }

    private static Callable<Boolean> shownIn(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity, id);
            }
        };
    }

    /**
     * True once the activity has made any permission request.
     */
    private static Callable<Boolean> asked(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).getLastRequestedPermission() != null;
            }
        };
    }

    private static Callable<Boolean> text(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }
}
