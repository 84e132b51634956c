/*
 * Converts the ad server's JSON response into an AdRation. That result holds one Ration per
 * advertiser entry, each with its AdPlace list, plus the top-level flags, the uuid and the ad
 * count. The "adInfos" array is also turned into AdInfoPoJo objects. opt* getters are used
 * throughout, so missing keys give defaults (0, false, "", NaN for optDouble) instead of
 * exceptions. The failure behaviour differs by method. parseRation has no catch, so a non-object
 * element in "advertiser" or "adplaces" throws out of it. parseAdInfo turns any failure into a
 * null entry.
 */
package com.yd.common.ad;

import android.text.TextUtils;

import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdResponseParser {
    private static AdResponseParser instance;

    /**
     * Lazily creates the shared parser on the first call.
     */
    public static AdResponseParser getInstance() {
        if (instance == null) {
            synchronized (AdResponseParser.class) {
                instance = new AdResponseParser();
            }
        }
        return instance;
    }

    /**
     * A null or empty array gives an empty list. Otherwise there is one entry per element, in
     * array order. optJSONObject yields null for a non-object element; parseAdInfo then fails
     * inside its try and contributes null at that index.
     */
    public List<AdInfoPoJo> parseAdInfos(JSONArray adInfoArray) {
        List<AdInfoPoJo> adInfos = new ArrayList<>();
        try {
            if (adInfoArray != null && adInfoArray.length() > 0) {
                for (int i = 0; i < adInfoArray.length(); i++) {
                    JSONObject adInfoJson = adInfoArray.optJSONObject(i);
                    AdInfoPoJo adInfo = parseAdInfo(adInfoJson);
                    adInfos.add(adInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adInfos;
    }

    /**
     * response must be non-null. Each advertiser and adplaces element must be a JSON object,
     * because optInt on a null item throws here.
     */
    public AdRation parseRation(JSONObject response) {
        AdRation ration = new AdRation();
        List<Ration> advertiser = new ArrayList<>();
        //解析配置的信息
        JSONArray advertiserArray = response.optJSONArray("advertiser");
        if (advertiserArray != null && advertiserArray.length() > 0) {
            for (int i = 0; i < advertiserArray.length(); i++) {
                Ration ration_item = new Ration();
                JSONObject item = advertiserArray.optJSONObject(i);
                int advertiserId = item.optInt("advertiserId");
                String name = item.optString("name");
                int priority = item.optInt("priority");
                int type = item.optInt("type");
                // optDouble gives NaN, not 0, when "weight" is absent.
                double weight = item.optDouble("weight");
                int isNative = item.optInt("isNative");
                ration_item.advertiserId = advertiserId;
                ration_item.name = name;
                ration_item.weight = weight;
                ration_item.priority = priority;
                ration_item.type = type;
                ration_item.isNative = isNative;
                List<AdPlace> adPlaces = new ArrayList<>();
                JSONArray placeArray = item.optJSONArray("adplaces");
                if (placeArray != null && placeArray.length() > 0) {
                    for (int j = 0; j < placeArray.length(); j++) {
                        AdPlace ad = new AdPlace();
                        JSONObject ji = placeArray.optJSONObject(j);
                        String appId = ji.optString("appId");
                        String adPlaceId = ji.optString("adPlaceId");
                        String adAdvertiserId = ji.optString("advertiserId");
                        int placeType = ji.optInt("type");
                        ad.adPlaceId = adPlaceId;
                        ad.appId = appId;
                        ad.advertiserId = adAdvertiserId;
                        ad.type = placeType;
                        adPlaces.add(ad);
                    }
                    // Built from the advertiser name and the first place's type. For example, name
                    // "A" with a first place of type 3 gives "A_3". It is left unset when adplaces
                    // is missing or empty.
                    ration_item.typeKey = ration_item.name + "_" + adPlaces.get(0).type;
                }
                ration_item.adplaces = adPlaces;
                advertiser.add(ration_item);
            }
        }
        ration.advertiser = advertiser;
        ration.ret = response.optInt("ret");
        ration.closeADVEntry = response.optBoolean("closeADVEntry");
        ration.closeHMT = response.optBoolean("closeHMT");
        ration.uuid = response.optString("uuid");
        // An absent "adCount" defaults to 1 rather than 0.
        ration.adCount = response.optInt("adCount", 1);

        JSONArray adInfoArray = response.optJSONArray("adInfos");
        ration.adInfos = parseAdInfos(adInfoArray);
        return ration;
    }

    /**
     * Each notice URL array is appended in order onto the matching list of the new AdInfoPoJo. A
     * missing or empty array leaves that list as the object created it. Any exception, including
     * from a null jsonObject, turns the whole ad into null.
     */
    private AdInfoPoJo parseAdInfo(JSONObject jsonObject) {
        try {
            AdInfoPoJo materials = new AdInfoPoJo();
            JSONArray impress_notice_urls = jsonObject.optJSONArray("impress_notice_urls");//曝光上报链接
            if (impress_notice_urls != null && impress_notice_urls.length() > 0) {
                for (int i = 0; i < impress_notice_urls.length(); i++) {
                    String url = impress_notice_urls.optString(i);
                    materials.impress_notice_urls.add(url);
                }
            }
            JSONArray click_notice_urls = jsonObject.optJSONArray("click_notice_urls");//点击上报链接
            if (click_notice_urls != null && click_notice_urls.length() > 0) {
                for (int i = 0; i < click_notice_urls.length(); i++) {
                    String url = click_notice_urls.optString(i);
                    materials.click_notice_urls.add(url);
                }
            }
            JSONArray before_impress_notice_urls = jsonObject.optJSONArray("before_impress_notice_urls");//渲染前上报链接
            if (before_impress_notice_urls != null && before_impress_notice_urls.length() > 0) {
                for (int i = 0; i < before_impress_notice_urls.length(); i++) {
                    String url = before_impress_notice_urls.optString(i);
                    materials.before_impress_notice_urls.add(url);
                }
            }
            JSONArray download_notice_urls = jsonObject.optJSONArray("download_notice_urls");//下载完成上报链接
            if (download_notice_urls != null && download_notice_urls.length() > 0) {
                for (int i = 0; i < download_notice_urls.length(); i++) {
                    String url = download_notice_urls.optString(i);
                    materials.download_notice_urls.add(url);
                }
            }
            JSONArray download_start_notice_urls = jsonObject.optJSONArray("download_start_notice_urls");//开始下载上报链接
            if (download_start_notice_urls != null && download_start_notice_urls.length() > 0) {
                for (int i = 0; i < download_start_notice_urls.length(); i++) {
                    String url = download_start_notice_urls.optString(i);
                    materials.download_start_notice_urls.add(url);
                }
            }
            JSONArray install_notice_urls = jsonObject.optJSONArray("install_notice_urls");//安装完成上报链接
            if (install_notice_urls != null && install_notice_urls.length() > 0) {
                for (int i = 0; i < install_notice_urls.length(); i++) {
                    String url = install_notice_urls.optString(i);
                    materials.install_notice_urls.add(url);
                }
            }
            JSONArray deeplink_notice_urls = jsonObject.optJSONArray("deeplink_notice_urls");//深度链接调起上报
            if (deeplink_notice_urls != null && deeplink_notice_urls.length() > 0) {
                for (int i = 0; i < deeplink_notice_urls.length(); i++) {
                    String url = deeplink_notice_urls.optString(i);
                    materials.deeplink_notice_urls.add(url);
                }
            }
            JSONArray start_deeplink_urls = jsonObject.optJSONArray("start_deeplink_urls");
            if (start_deeplink_urls != null && start_deeplink_urls.length() > 0) {
                for (int i = 0; i < start_deeplink_urls.length(); i++) {
                    String url = start_deeplink_urls.optString(i);
                    materials.start_deeplink_urls.add(url);
                }
            }
            JSONArray end_deeplink_urls = jsonObject.optJSONArray("end_deeplink_urls");
            if (end_deeplink_urls != null && end_deeplink_urls.length() > 0) {
                for (int i = 0; i < end_deeplink_urls.length(); i++) {
                    String url = end_deeplink_urls.optString(i);
                    materials.end_deeplink_urls.add(url);
                }
            }
            materials.relation_target = jsonObject.optInt("relation_target");
            materials.inventory_source = jsonObject.optInt("inventory_source");
            materials.adtype = jsonObject.optString("ad_type");
            // optString converts a JSON number to text, so 640 becomes "640" and parses. 640.0
            // becomes "640.0", and Integer.parseInt throws on it, which nulls the entire ad.
            // Missing keys give "" and are skipped.
            String wd = jsonObject.optString("imgWidth");
            if (!TextUtils.isEmpty(wd)) {
                materials.width = Integer.parseInt(wd);
            }
            String hg = jsonObject.optString("imgHeight");
            if (!TextUtils.isEmpty(hg)) {
                materials.height = Integer.parseInt(hg);
            }

            materials.adid = jsonObject.optString("adid");
            // optString stores "" for absent keys. AdDisplayer relies on this when it calls equals
            // on creative_type, ac_type and click_position.
            materials.creative_type = jsonObject.optString("creative_type");//素材类型
            materials.ac_type = jsonObject.optString("ac_type");//广告点击类型
            materials.click_position = jsonObject.optString("click_position");//点击位置
            materials.app_package = jsonObject.optString("app_package");//包名
            materials.app_size = jsonObject.optString("app_size");//大小
            materials.htmlStr = jsonObject.optString("htmlStr");//文本素材
            materials.description = jsonObject.optString("description");//广告文字
            materials.img_url = jsonObject.optString("img_url");//图片地址
            materials.click_url = jsonObject.optString("click_url");//点击打开地址
            materials.deep_url = jsonObject.optString("deep_url");//拉起地址
            materials.title = jsonObject.optString("title");//应用名称
            materials.logo_icon = jsonObject.optString("logo_icon");//logo图标地址
            materials.wxAppId = jsonObject.optString("wxAppId");//微信AppId
            materials.miniProgramOriginId = jsonObject.optString("miniProgramOriginId");//微信小程序原始ID
            materials.miniPath = jsonObject.optString("miniPath");//微信小程序页面路径
            return materials;

        } catch (Exception e) {
            return null;
        }
    }
}
