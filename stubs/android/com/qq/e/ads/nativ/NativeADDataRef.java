// Stand-in for the GDT (Tencent Ads) SDK's legacy NativeADDataRef: text and image urls derived from
// the posId. The legacy API only reports exposures and clicks back to the ad server, which the
// stand-in does not have, so onExposured and onClicked do nothing.
package com.qq.e.ads.nativ;

import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeADDataRef {

    private static final String IMG_URL = "http://static.adsdk.example/ad.png";

    private final String posId;
    private final int index;

    NativeADDataRef(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    // 1 is a plain image-and-text ad.
    public int getAdPatternType() {
        return 1;
    }

    public String getTitle() {
        return "AD " + posId + (index > 0 ? " #" + (index + 1) : "");
    }

    public String getDesc() {
        return "Placeholder ad for " + posId;
    }

    public String getIconUrl() {
        return "http://static.adsdk.example/icon.png";
    }

    public String getImgUrl() {
        return IMG_URL;
    }

    public List<String> getImgList() {
        return Collections.singletonList(IMG_URL);
    }

    public boolean isAPP() {
        return false;
    }

    public int getAPPStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public void onExposured(View view) {
    }

    public void onClicked(View view) {
    }
}
