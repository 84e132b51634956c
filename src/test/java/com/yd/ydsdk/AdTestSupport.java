package com.yd.ydsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.yd.common.install.ClickFrequencyChecker;
import com.yd.ydsdk.manager.YdConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdStandIn;
import standin.StandInServer;

/** Starts the ad servers' stand-in and the SDK as an app does (YdConfig.init in its Application). */
public abstract class AdTestSupport {
    protected StandInServer server;
    protected Activity activity;
    /** What a test's listener was told, in order. */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        // each test's clock starts anew, while the click checker keeps the last click of an earlier test
        Field lastClick = ClickFrequencyChecker.class.getDeclaredField("lastClickAt");
        lastClick.setAccessible(true);
        // Half of Long.MIN_VALUE makes the stored click lie far in the past, while a current time
        // minus it still fits in a long; Long.MIN_VALUE itself would overflow there.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
        server = new StandInServer();
        AdStandIn.install(server);
        server.start();
        YdConfig.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The first shown view of the type under root, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // A match that is not shown is passed over, but its children are still searched.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds in nanoseconds; nanoTime is used because it does not jump with the wall
        // clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The sleep gives background threads real time, and the looper clock then moves on by
            // the same 10 ms.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Lets the SDK's 5 s timeout pass at once, then runs the looper 3 s with real time, so a slow place's late answer comes in. */
    protected static void timeOutThenLetLateAnswersIn() throws Exception {
        // Six seconds is past the 5 s timeout, so it fires before any late answer is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        final long end = System.nanoTime() + 3_000_000_000L;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.nanoTime() > end;
            }
        });
    }

    /** Holds once the listener was told the event, or of a failure. */
    protected Callable<Boolean> has(final String event) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any event containing "failed" also ends the wait, so a failure shows in the
                // assertion instead of as a 10 s timeout.
                return events.contains(event) || events.toString().contains("failed");
            }
        };
    }

    /** Waits until a request whose URL starts with the prefix has reached the stand-in. */
    protected void waitForRequest(final String urlPrefix) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.requestsTo(urlPrefix).isEmpty();
            }
        });
    }
}
