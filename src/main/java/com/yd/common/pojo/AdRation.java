package com.yd.common.pojo;

import java.util.List;

/**
 * The config server's answer for an ad place: network rations and/or in-house ads.
 */
public class AdRation {
    /**
     * Network rations. One answer may carry these and adInfos together.
     */
    public List<Ration> advertiser;
    /** -1 is a failure. */
    public int ret;
    public boolean closeADVEntry;
    public boolean closeHMT;
    public String uuid;
    public int adCount;
    public List<AdInfoPoJo> adInfos;
}
