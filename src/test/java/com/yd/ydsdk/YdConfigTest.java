/*
 * Checks that after YdConfig init, AdViewAdRegistry maps each listed ad type key for the GDT, tt
 * and s2s networks to its adapter class.
 */
package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;

import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.ydsdk.manager.YdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YdConfigTest {

    @Test
    public void initRegistersEveryNetworkAdapter() {
        YdConfig.getInstance().init(RuntimeEnvironment.getApplication());

        // Each row pairs a registry key with the fully qualified adapter class it must resolve to.
        String[][] expected = {
                {"广点通_7", "com.yd.gdt.GdtSpreadAdapter"},
                {"广点通_99", "com.yd.gdt.GdtScreenAdapter"},
                {"广点通_1", "com.yd.gdt.GdtBannerAdapter"},
                {"广点通_3", "com.yd.gdt.GdtNativeAdapter"},
                {"广点通_2", "com.yd.gdt.GdtInterstitialAdapter"},
                {"广点通_10", "com.yd.gdt.GdtTemplateAdapter"},
                {"头条_1", "com.yd.tt.TtBannerAdapter"},
                {"头条_2", "com.yd.tt.TtInterstitialAdapter"},
                {"头条_3", "com.yd.tt.TtNativeAdapter"},
                {"头条_5", "com.yd.tt.TtRewardVideoAdapter"},
                {"头条_7", "com.yd.tt.TtSplashAdapter"},
                {"s2s_1", "com.yd.s2s.BannerAdapter"},
                {"s2s_2", "com.yd.s2s.InterstitialAdapter"},
                {"s2s_3", "com.yd.s2s.S2sNativeAdapter"},
                {"s2s_7", "com.yd.s2s.S2sSplashAdapter"},
                {"s2s_8", "com.yd.s2s.IconAdapter"},
                {"s2s_99", "com.yd.s2s.S2sScreenAdapter"},
        };
        AdViewAdRegistry registry = AdViewAdRegistry.getInstance();
        for (String[] entry : expected) {
            // The key is used as the assertion message, so a failure names the ad type whose class
            // differs.
            assertEquals(entry[0], entry[1], registry.adapterClassForAdType(entry[0]).getName());
        }
    }
}
