// Stand-in for the GDT (Tencent Ads) SDK's BrowserType (how landing pages open; the stand-in opens none).
package com.qq.e.ads.cfg;

public enum BrowserType {
    Inner
}
