package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.pelnenia.jhtrip.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.AdStandIn;
import standin.JhApiStandIn;
import standin.NewsStandIn;
import standin.StandInServer;

/**
 * The start, not a test (its name is outside surefire's test patterns): the stand-ins up, then the app as a phone
 * starts it, splash to main screen, each screen saved as target/start-*.png. Run:
 * mvn -B test -Dtest=host.AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the news proxy, whose context is made before Robolectric would add Conscrypt
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private static StandInServer server;
    private static NewsStandIn news;

    /** Before Robolectric makes LYXApplication, whose onCreate already calls the servers. */
    @BeforeClass
    public static void standIns() throws Exception {
        // Handlers are installed before start, so the first request already finds them.
        server = new StandInServer();
        AdStandIn.install(server);
        JhApiStandIn.install(server);
        news = NewsStandIn.install(server);
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        news.stop();
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the app's permission checks pass from the first
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Created before the splash, because its code may already use the providers' libraries.
        createProviders(app);
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(32.9052);
        place.setLongitude(119.2801);
        place.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, place);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolved from the launcher intent, as a phone does, rather than naming the splash class.
        ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        Activity splash = build(launcher.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        run(splash, R.id.btn_pass, 2000);
        png(splash, "splash");
        run(splash, R.id.dialog_btn_agree, 0);
        png(splash, "privacy");
        splash.findViewById(R.id.dialog_btn_agree).performClick();

        // Null if agreeing started nothing, and then build fails.
        Activity main = build(shadowOf(splash).getNextStartedActivity());
        // viewId 0 skips the wait for a view: just 5000 ms of app time.
        run(main, 0, 5000);
        png(main, "main");
    }

    /** Robolectric does not create the manifest's content providers (Picasso's gives Picasso.get() its context): a phone does. */
    public static void createProviders(Application app) throws Exception {
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    private static Activity build(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper with the real time (for the servers' answers) until the view shows (30 s at most), then the given ms more. */
    private static void run(Activity activity, int viewId, long moreMs) throws Exception {
        // The deadline is real time, not the looper's clock.
        long end = System.currentTimeMillis() + 30_000;
        while (viewId != 0 && !shown(activity.findViewById(viewId))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not shown: " + activity.getResources().getResourceName(viewId));
            }
            idle();
        }
        // Each step is 20 ms of app time, so 2000 ms takes 100 steps, about 1 s of real sleep.
        for (long ms = 0; ms < moreMs; ms += 20) {
            idle();
        }
    }

    /** 20 ms of the app's clock for every 10 ms of real time. */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** Draws the window twice, 400 ms apart, so that fades started by the first draw (Fresco's pictures) have ended. */
    private static void png(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // An unlaid-out decor has size 0, and createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        run(activity, 0, 400);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create
        // target/ if it is missing.
        try (OutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
