/*
 * Sets up the ad SDK through one shared instance: init loads configuration, sets the logging
 * switch, registers the network adapters into the shared registry and schedules a daily tracking
 * check, in that order. Each adapter is registered in its own try block, so an absent or failing
 * adapter is skipped while the rest still register. Any Exception raised during setup is caught
 * and printed, so init returns normally, but the steps after the failing one do not run.
 */
package com.yd.ydsdk.manager;

import android.content.Context;

import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.common.ad.AdTracker;
import com.yd.config.ConfigInitializer;
import com.yd.config.store.LogUtil;
import com.yd.gdt.GdtBannerAdapter;
import com.yd.gdt.GdtNativeAdapter;
import com.yd.gdt.GdtSpreadAdapter;
import com.yd.gdt.GdtInterstitialAdapter;
import com.yd.gdt.GdtScreenAdapter;
import com.yd.gdt.GdtTemplateAdapter;
import com.yd.s2s.BannerAdapter;
import com.yd.s2s.IconAdapter;
import com.yd.s2s.InterstitialAdapter;
import com.yd.s2s.S2sScreenAdapter;
import com.yd.s2s.S2sNativeAdapter;
import com.yd.s2s.S2sSplashAdapter;
import com.yd.tt.TtBannerAdapter;
import com.yd.tt.TtInterstitialAdapter;
import com.yd.tt.TtNativeAdapter;
import com.yd.tt.TtRewardVideoAdapter;
import com.yd.tt.TtSplashAdapter;

public class YdConfig {
    private static YdConfig sInstance;
    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static YdConfig getInstance() {
        if (sInstance == null) {
            synchronized (YdConfig.class) {
                sInstance = new YdConfig();
            }
        }
        return sInstance;
    }

    /**
     * Same as init(context, false): debug logging stays off.
     */
    public void init(Context context){
        init(context,false);
    }

    public void init(Context context, boolean canDebug){
        // An Exception from any step ends setup at that step. For example, if ConfigInitializer
        // throws, the logging flag, the adapters and the daily check are all left unset.
        try {
            initConfig(context,canDebug);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Registers each adapter whose class is present at runtime; missing ones are skipped.
    private void loadAdapters(AdViewAdRegistry registry, Context context) {
        // Class.forName throws rather than returning null when a class is absent, so the catch
        // skips that adapter and the null test never decides anything. An adapter whose network
        // SDK is absent fails to link with a NoClassDefFoundError, which is skipped the same way.
        try { if (Class.forName("com.yd.gdt.GdtSpreadAdapter") != null) GdtSpreadAdapter.load(registry); } catch (Exception | LinkageError e) {}
        // Each adapter has its own try, so a failure here does not stop the lines after it.
        try { if (Class.forName("com.yd.gdt.GdtScreenAdapter") != null) GdtScreenAdapter.load(registry); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.gdt.GdtBannerAdapter") != null) GdtBannerAdapter.load(registry); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.gdt.GdtNativeAdapter") != null) GdtNativeAdapter.load(registry); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.gdt.GdtInterstitialAdapter") != null) GdtInterstitialAdapter.load(registry); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.gdt.GdtTemplateAdapter") != null) GdtTemplateAdapter.load(registry); } catch (Exception | LinkageError e) {}

        // Splash, banner and native adapters in this group register with the Context. The
        // interstitial and reward video adapters below load with the registry alone.
        try { if (Class.forName("com.yd.tt.TtSplashAdapter") != null) TtSplashAdapter.register(registry, context); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.tt.TtBannerAdapter") != null) TtBannerAdapter.register(registry, context); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.tt.TtNativeAdapter") != null) TtNativeAdapter.register(registry, context); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.tt.TtInterstitialAdapter") != null) TtInterstitialAdapter.load(registry); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.tt.TtRewardVideoAdapter") != null) TtRewardVideoAdapter.load(registry); } catch (Exception | LinkageError e) {}

        // Server-side adapters, registered the same way as the groups above.
        try { if (Class.forName("com.yd.s2s.S2sSplashAdapter") != null) S2sSplashAdapter.load(registry); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.s2s.S2sScreenAdapter") != null) S2sScreenAdapter.load(registry); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.s2s.BannerAdapter") != null) BannerAdapter.load(registry); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.s2s.IconAdapter") != null) IconAdapter.load(registry); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.s2s.S2sNativeAdapter") != null) S2sNativeAdapter.load(registry); } catch (Exception | LinkageError e) {}
        try { if (Class.forName("com.yd.s2s.InterstitialAdapter") != null) InterstitialAdapter.load(registry); } catch (Exception | LinkageError e) {}
    }

    private void initConfig(Context context, boolean debug) {

        ConfigInitializer.getInstance().init(context);

        // This is assigned after ConfigInitializer.init has already run, so that call sees the
        // previous value of LogUtil.enabled.
        LogUtil.enabled =debug;

        AdViewAdRegistry registry = AdViewAdRegistry.getInstance();
        // Adapters go into the registry singleton, the same object other code gets from
        // AdViewAdRegistry.getInstance.
        loadAdapters(registry, context);

        // Runs only if configuration and adapter loading finished without throwing.
        AdTracker.getInstance().scheduleDailyCheck(context);
    }
}
