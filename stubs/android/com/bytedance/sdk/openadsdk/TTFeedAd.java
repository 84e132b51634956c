// Stand-in for the TT (Pangle) ad SDK's TTFeedAd: a feed ad is a TTNativeAd.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {

    TTFeedAd(String codeId, int index) {
        super(codeId, index);
    }
}
