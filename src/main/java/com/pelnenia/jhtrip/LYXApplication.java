/*
 * Sets up process-wide services once, when the application starts. onCreate calls the data model,
 * API client and location model initializers in that order, then the Fresco image pipeline, the ad
 * SDK and Bugly crash reporting. Activities rely on these singletons and libraries already being
 * set up.
 */
package com.pelnenia.jhtrip;

import android.app.Application;
import android.os.Environment;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.models.locations.LocationModel;
import com.tencent.bugly.crashreport.CrashReport;
import com.yd.ydsdk.manager.YdConfig;

public class LYXApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // DataModel is initialized before ApiClient and LocationModel; keep this order when adding
        // modules.
        initAppModels();        // 初始化APP各个模块
        initFresco();           // 初始化图片框架
        initYDAds();            // 初始化第三方广告组件
        initBugly();            // 初始化bugly信息统计组件
    }

    /**
     * 初始化APP各个业务模块
     */
    private void initAppModels() {
        // 初始化数据管理模块
        DataModel.initialize(this);

        // 初始化网络接口模块
        ApiClient.initialize(this);

        // 初始化百度定位SDK
        LocationModel.initialize(this);
    }

    private void initFresco() {
        // Image disk cache lives in a ".lyx_cache" directory under the external storage root and
        // is capped at 100 * ByteConstants.MB, that is 100 megabytes.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(getApplicationContext())
                .setBaseDirectoryName(".lyx_cache")                      //指定目录名
                .setBaseDirectoryPath(Environment.getExternalStorageDirectory())       //存储在SD卡上
                .setMaxCacheSize(100 * ByteConstants.MB)                               //最大缓存为100M
                .build();
        ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(getApplicationContext());
        configBuilder.setMainDiskCacheConfig(diskCacheConfig);

        // Fresco must be initialized with this config before any Fresco view or pipeline is used,
        // or the default cache settings apply instead.
        Fresco.initialize(getApplicationContext(), configBuilder.build());
    }

    /**
     * 初始化第三方广告SDK
     */
    private void initYDAds() {
        YdConfig.getInstance().init(this);
    }

    /** 初始化腾讯bugly */
    private void initBugly() {
        // The third argument is Bugly's debug flag; false initializes it in non-debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
