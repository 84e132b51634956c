package com.yd.ydsdk.manager;

import android.content.Context;

import com.yd.s2s.f;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.common.ad.AdTracker;
import com.yd.config.ConfigInitializer;
import com.yd.config.store.LogUtil;
import com.yd.gdt.GdtBannerAdapter;
import com.yd.gdt.GdtNativeAdapter;
import com.yd.gdt.GdtSpreadAdapter;
import com.yd.gdt.a;
import com.yd.gdt.c;
import com.yd.gdt.d;
import com.yd.tt.b;
import com.yd.tt.e;

public class YdConfig {
    private static YdConfig sInstance;
    public static YdConfig getInstance() {
        if (sInstance == null) {
            synchronized (YdConfig.class) {
                sInstance = new YdConfig();
            }
        }
        return sInstance;
    }

    public void init(Context context){
        // Logging stays off unless the two-argument overload is called with true.
        init(context,false);
    }

    public void init(Context context, boolean canDebug){
        // Any exception ends setup at the failing step and is only printed, so later steps such as
        // adapter registration or the daily check are skipped without telling the caller.
        try {
            initConfig(context,canDebug);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Registers each adapter whose class is present at runtime; missing ones are skipped.
    private void loadAdapters(AdViewAdRegistry registry, Context context) {
        // Class.forName throws rather than returning null when a class is absent, so the catch
        // skips that adapter and the null test never decides anything.
        try { if (Class.forName("com.yd.gdt.GdtSpreadAdapter") != null) GdtSpreadAdapter.load(registry); } catch (Exception e) {}
        try { if (Class.forName("com.yd.gdt.c") != null) c.load(registry); } catch (Exception e) {}
        try { if (Class.forName("com.yd.gdt.GdtBannerAdapter") != null) GdtBannerAdapter.load(registry); } catch (Exception e) {}
        try { if (Class.forName("com.yd.gdt.GdtNativeAdapter") != null) GdtNativeAdapter.load(registry); } catch (Exception e) {}
        try { if (Class.forName("com.yd.gdt.a") != null) a.load(registry); } catch (Exception e) {}
        try { if (Class.forName("com.yd.gdt.d") != null) d.load(registry); } catch (Exception e) {}

        // These adapters also receive the Context at registration.
        try { if (Class.forName("com.yd.tt.d") != null) com.yd.tt.d.register(registry, context); } catch (Exception e) {}
        try { if (Class.forName("com.yd.tt.a") != null) com.yd.tt.a.register(registry, context); } catch (Exception e) {}
        try { if (Class.forName("com.yd.tt.c") != null) com.yd.tt.c.register(registry, context); } catch (Exception e) {}
        try { if (Class.forName("com.yd.tt.b") != null) b.load(registry); } catch (Exception e) {}
        try { if (Class.forName("com.yd.tt.e") != null) e.load(registry); } catch (Exception e) {}

        try { if (Class.forName("com.yd.a.f") != null) f.load(registry); } catch (Exception e) {}
        try { if (Class.forName("com.yd.a.e") != null) com.yd.a.e.load(registry); } catch (Exception e) {}
        try { if (Class.forName("com.yd.a.a") != null) com.yd.a.a.load(registry); } catch (Exception e) {}
        try { if (Class.forName("com.yd.a.b") != null) com.yd.a.b.load(registry); } catch (Exception e) {}
        try { if (Class.forName("com.yd.a.d") != null) com.yd.a.d.load(registry); } catch (Exception e) {}
        try { if (Class.forName("com.yd.a.c") != null) com.yd.a.c.load(registry); } catch (Exception e) {}
    }

    private void initConfig(Context context, boolean debug) {

        // Config setup runs first, before logging is switched and any adapter registers.
        ConfigInitializer.getInstance().init(context);

        // This is a static flag, so the debug value from the most recent init applies
        // process-wide.
        LogUtil.enabled =debug;

        AdViewAdRegistry registry = AdViewAdRegistry.getInstance();
        loadAdapters(registry, context);

        // The daily check is scheduled only after every available adapter has been registered.
        AdTracker.getInstance().scheduleDailyCheck(context);
    }
}
