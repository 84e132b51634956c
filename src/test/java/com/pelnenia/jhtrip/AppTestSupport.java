package com.pelnenia.jhtrip;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.models.locations.LocationModel;
import com.pelnenia.jhtrip.uis.common.LoginActivity;
import com.pelnenia.jhtrip.views.InputCommon;
import com.yd.ydsdk.AdTestSupport;

import butterknife.internal.DebouncingOnClickListener;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.jboss.netty.util.TimerTask;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import host.AppStart;
import standin.JhApiStandIn;
import standin.NewsStandIn;
import standin.StandInServer;

/** The bus API's and the news feed's stand-ins beside the ad servers', with the app run from its manifest. */
public abstract class AppTestSupport extends AdTestSupport {
    /**
     * The account that logs in as user 10001 with account number 051700000001 in the tests.
     */
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";
    protected JhApiStandIn api;
    protected NewsStandIn news;

    /**
     * Before Robolectric makes LYXApplication, whose ApiClient takes the JVM's trust store as it is then: the TLS
     * stand-in's. An ApiClient left by an earlier test that is not an app test was made before it.
     */
    @BeforeClass
    public static void trustTls() throws Exception {
        // Only the effect of installing is wanted here; the server is stopped straight away.
        NewsStandIn.install(new StandInServer()).stop();
        reset(ApiClient.class, "mInstance");
    }

    @Before
    public void startApi() throws Exception {
        // Runs against each test's new application, since Robolectric makes one per test.
        AppStart.createProviders(RuntimeEnvironment.getApplication());
        api = JhApiStandIn.install(server);
        news = NewsStandIn.install(server);
    }

    @After
    public void forgetApp() throws Exception {
        news.stop();
        // singletons of the app's process (LYXApplication's and the libraries'): the next test's process makes them anew
        reset(DataModel.class, "mInstance");
        reset(ApiClient.class, "mInstance");
        reset(LocationModel.class, "mInstance");
        reset(EventBus.class, "defaultInstance");
        reset(Picasso.class, "singleton");
        // Cleared so that only tests that call markWindowsVisible get visible windows.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        // ButterKnife takes no click until a runnable it posts has run; the ended test's looper never runs it
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        // The field is static, so the target is null.
        clicks.setBoolean(null, true);
    }

    /** A phone tells a shown window it is visible (Fresco loads a picture only then); Robolectric does so only when asked. */
    protected static void markWindowsVisible() {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    /** Runs a screen's timer task as its HashedWheelTimer's thread does when the timer fires. */
    protected static void fireTimer(Object screen, String field) throws Exception {
        Field task = screen.getClass().getDeclaredField(field);
        task.setAccessible(true);
        ((TimerTask) task.get(screen)).run(null);
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The null target works only for static fields; an instance field makes set throw.
        f.set(null, null);
    }

    /** Logs in through the log-in screen as a user does, and waits until it is done. */
    protected void logIn(String phone, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((InputCommon) login.findViewById(R.id.input_phone)).setInputText(phone);
        ((InputCommon) login.findViewById(R.id.input_password)).setInputText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The screen finishes when it is done; the assert then shows it finished because the user
        // is logged in.
        waitFor(finished(login));
        assertTrue(DataModel.getInstance().alreadyLogin());
    }

    protected static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** Holds once the screen showed the message as a toast. */
    protected static Callable<Boolean> toasted(final String message) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts; a matching toast followed by another one does not
                // match.
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
