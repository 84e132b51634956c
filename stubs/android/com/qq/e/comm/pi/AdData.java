// Stand-in for the GDT (Tencent Ads) SDK's AdData, the type NativeExpressADView.getBoundData returns.
package com.qq.e.comm.pi;

public interface AdData {
    int getAdPatternType();
}
