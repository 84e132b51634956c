// Stand-in for the GDT (Tencent Ads) SDK's ADSize: the requested express ad size.
package com.qq.e.ads.nativ;

public class ADSize {

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
