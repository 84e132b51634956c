/*
 * Client for a content service. It fetches category lists, pages of feed items, a per-feed task
 * and a text message, and it posts event statistics. Each method appends its arguments to a fixed
 * endpoint URL and sends it through the shared HttpClient: GET for categories and messages, and
 * POST with the buildCommonParams map otherwise. It then parses the JSON body inside a
 * StringCallback into model objects and hands them to the caller's callback. Empty bodies, parse
 * errors and network errors all end in the callback's failure method, except in loadMessage and
 * reportEvent, which drop them.
 */
package com.yd.em.api;

import android.text.TextUtils;

import com.yd.em.h5.EmH5Activity;
import com.yd.em.model.Category;
import com.yd.em.model.Feed;
import com.yd.em.model.FeedPage;
import com.yd.em.model.Task;
import com.yd.em.net.HttpClient;
import com.yd.em.net.StringCallback;
import com.yd.em.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedApi {

    /**
     * Shared instance, created on the first getInstance call and never reset here.
     */
    private static FeedApi instance;

    public static FeedApi getInstance() {
        if(instance == null) {

            synchronized (FeedApi.class) {
                instance = new FeedApi();
            }
        }

        return instance;
    }


    /**
     * Requests the news category list for a location. The body must be a JSON array of objects,
     * and each object yields a Category from ydCatId and ydCatName; missing keys become empty
     * strings. For example, an array holding one object with ydCatId 7 and ydCatName Sports gives
     * one Category("7", "Sports"), while an empty array gives success with an empty list.
     */
    public void getFeedCategories(String location, final CatalogCallback callback) {
        String url = "https://content.newsfeed.example/social/getYdFeedCatIds?mLocationId=" + location;
        HttpClient.getInstance().getString(url, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                List<Category> result = new ArrayList<>();
                // An empty or null body counts as failure, not as an empty list.
                if(TextUtils.isEmpty(s)) {
                    callback.failed();
                    return;
                }

                try {
                    // A body that is not a JSON array throws JSONException here and is reported as
                    // failure below.
                    JSONArray jsonArray = new JSONArray(s);
                    for(int i = 0; i < jsonArray.length(); ++ i) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String catId = jsonObject.optString("ydCatId");
                        String catName = jsonObject.optString("ydCatName");

                        result.add(new Category(catId, catName));
                    }

                    // success is called once, only after every element has been parsed.
                    callback.success(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.failed();
                }
            }

            @Override
            public void onError(Exception e) {
                // Transport errors are reported the same way as bad bodies, so the caller cannot
                // tell them apart.
                callback.failed();
            }
        });
    }

    /**
     * Same parsing as getFeedCategories, against the video category endpoint and with the same
     * ydCatId and ydCatName keys.
     */
    public void getVideoCategories(String location, final CatalogCallback callback) {
        String url = "https://content.newsfeed.example/social/getVideoCat?mLocationId=" + location;
        HttpClient.getInstance().getString(url, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                List<Category> result = new ArrayList<>();
                if (TextUtils.isEmpty(s)) {
                    callback.failed();
                    return;
                }

                try {
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); ++ i) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String catId = jsonObject.optString("ydCatId");
                        String catName = jsonObject.optString("ydCatName");

                        result.add(new Category(catId, catName));
                    }

                    callback.success(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.failed();
                }
            }

            @Override
            public void onError(Exception e) {
                callback.failed();
            }
        });
    }

    /**
     * Article feed entry point: loadFeeds with isVideo false.
     */
    public void loadNewsFeeds(String location, String catId, int pageIndex, String startKey, int isFirst, FeedListCallback callback) {
        this.loadFeeds(false, location, catId, pageIndex, startKey, isFirst, callback);
    }

    /**
     * Asks for one page of feeds in a category, choosing the video or article endpoint by isVideo,
     * and posts the common device parameters as the body. pageIndex, startKey and isFirst are
     * passed through unchanged. The result is a FeedPage holding the parsed Feed items plus the
     * hasNext and isPreload values from the response.
     */
    public void loadFeeds(boolean isVideo, String location, String catId, int pageIndex, String startKey, int isFirst, final FeedListCallback callback) {
        Map<String, Object> params = buildCommonParams();

        String url = isVideo ? "https://content.newsfeed.example/social/getYdVideoFeed"
                : "https://content.newsfeed.example/social/getYdFeed";
        // Query order is catId, pageIndex, startKey, isFirst, mLocationId, and each value is
        // appended as given.
        url = url + "?catId=" + catId + "&pageIndex=" + pageIndex + "&startKey=" + startKey + "&isFirst=" + isFirst + "&mLocationId=" + location;
        HttpClient.getInstance().postJson(url, params, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                if(TextUtils.isEmpty(s)) {
                    callback.onFailure();
                    return;
                }

                try {
                    List<Feed> feeds = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject baseResponse = jsonObject.optJSONObject("baseResponse");
                    // hasNext and isPreload are read from the root even when the code is not 200;
                    // missing keys give false and 0.
                    boolean hasNext = jsonObject.optBoolean("hasNext");
                    int preload = jsonObject.optInt("isPreload", 0);

                    // feeds are only read from a successful response; otherwise an empty page is delivered
                    if(baseResponse != null && baseResponse.optInt("code") == 200) {
                        // A missing feeds array leaves the list empty, and that empty list is
                        // still delivered as success.
                        JSONArray jsonFeeds = jsonObject.optJSONArray("feeds");
                        if(jsonFeeds != null) {
                            for(int i = 0; i < jsonFeeds.length(); ++ i) {
                                JSONObject jsonFeed = jsonFeeds.optJSONObject(i);
                                String feedType = jsonFeed.optString("type");
                                String feedId = jsonFeed.optString("id");

                                // isTop and topType default to 0 when absent; Feed.compareByTop
                                // orders items on isTop.
                                int isTop = jsonFeed.optInt("isTop",0);
                                int topType = jsonFeed.optInt("topType",0);
                                String topImage = jsonFeed.optString("topImage");

                                int displayStyle = jsonFeed.optInt("displayStyle");
                                List<String> reports = new ArrayList<>();
                                JSONArray jsonReportUrls = jsonFeed.optJSONArray("showReportUrl");

                                if(jsonReportUrls != null) {
                                    for (int j = 0; j < jsonReportUrls.length(); ++ j) {
                                        // Report URLs go through toString, so any JSON value type
                                        // is accepted.
                                        reports.add(jsonReportUrls.get(j).toString());
                                    }
                                }

                                String detailUrl = jsonFeed.optString("detailUrl");
                                String title = jsonFeed.optString("title");
                                String clickReportUrl = jsonFeed.optString("clickReportUrl");
                                String source = jsonFeed.optString("source");
                                // rowKey defaults to the string "0" rather than an empty string.
                                String rowKey = jsonFeed.optString("rowKey", "0");
                                String feedTime = jsonFeed.optString("feedTime");
                                String tags = jsonFeed.optString("tags");
                                String sourceAvatar = jsonFeed.optString("sourceAvatar");
                                int duration = jsonFeed.optInt("duration");

                                List<String> imageUrls = new ArrayList<>();
                                JSONArray sImagesArray = jsonFeed.optJSONArray("sImages");
                                if(sImagesArray != null) {
                                    for (int j = 0; j < sImagesArray.length(); ++ j) {
                                        imageUrls.add((String) sImagesArray.get(j));
                                    }
                                }

                                List<String> bigImgUrls = new ArrayList<>();
                                JSONArray propImgArray = jsonFeed.optJSONArray("bigImageUrl");
                                if(propImgArray != null) {
                                    for(int j = 0; j < propImgArray.length(); ++ j) {
                                        bigImgUrls.add((String) propImgArray.get(j));
                                    }
                                }

                                // Argument order must match Feed's constructor: bigImgUrls comes
                                // before reports, images after rowKey, and feedTime, tags,
                                // duration and sourceAvatar come last.
                                Feed feed = new Feed(feedId, feedType, isTop, topType, topImage, displayStyle, bigImgUrls, reports, detailUrl, title, clickReportUrl, source, rowKey, imageUrls, feedTime, tags, duration, sourceAvatar);
                                feeds.add(feed);
                            }
                        }
                    }

                    // A non-200 code still produces onSuccess, with an empty feed list and the
                    // root hasNext and preload values.
                    FeedPage feedPage = new FeedPage(feeds, hasNext, preload);
                    callback.onSuccess(feedPage);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error no partial page is delivered, only onFailure.
                    callback.onFailure();
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure();
            }
        });
    }

    /**
     * Fetches the task attached to one feed for a vuid and channel, posting the common parameters.
     * Success needs code 200 and a non-empty data array, and only the first element is used. For
     * example, a data array whose single object lacks cost_time and scroll_time gives a Task with
     * costTime 5 and scrollTime 0.
     */
    public void loadFeedTask(String vuid, String channel, String feedId, final TaskCallback callback) {
        Map<String, Object> params = buildCommonParams();

        String url = "https://203.0.113.10/task/getFeedTask?channel=" + channel + "&vuid=" + vuid + "&feed_id=" + feedId;
        HttpClient.getInstance().postJson(url, params, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                if(TextUtils.isEmpty(s)) {
                    callback.onFailure();
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Any code other than 200 is a failure; a missing code reads as 0.
                    if(jsonObject.optInt("code") != 200) {
                        callback.onFailure();
                        return;
                    }

                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if(jsonArray == null || jsonArray.length() == 0) {
                        callback.onFailure();
                        return;
                    }

                    // Elements after the first are ignored. A first element that is not an object
                    // throws JSONException and ends in onFailure.
                    JSONObject taskJson = jsonArray.getJSONObject(0);
                    String description = taskJson.optString("description");
                    String icon = taskJson.optString("icon");
                    // cost_time defaults to 5 when absent, and scroll_time defaults to 0.
                    int costTime = taskJson.optInt("cost_time", 5);
                    int scrollTime = taskJson.optInt("scroll_time");
                    String completeUrl = taskJson.optString("complete_url");

                    Task task = new Task(description, icon, costTime, scrollTime, completeUrl);
                    callback.onSuccess(task);
                } catch (JSONException e) {
                    // Parse errors end in onFailure here without printing a stack trace.
                    callback.onFailure();
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure();
            }
        });
    }

    /**
     * Fetches a caller-supplied URL and passes its data string to showMessage only when the code
     * is 200. Every other outcome returns without calling the callback, including an empty body, a
     * parse error or a network error, so callers must not wait for a reply.
     */
    public void loadMessage(String url, final EmH5Activity.MessageCallback callback) {
        HttpClient.getInstance().getString(url, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                if(TextUtils.isEmpty(s)) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.optInt("code") == 200) {
                        // optString gives an empty string when data is absent, so showMessage may
                        // receive an empty message.
                        String message = jsonObject.optString("data");
                        callback.showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Reports an event with an empty news id and zero stay time, through reportEventNews.
     */
    public void reportEventType(String location, String catId, int eventType) {
        reportEventNews(location, catId, eventType, "");
    }

    /**
     * Reports an event for one news id with stay time 0.
     */
    public void reportEventNews(String location, String catId, int eventType, String id) {
        reportEvent(location, catId, eventType, id, 0);
    }

    /**
     * Posts one event statistic with the common parameters and ignores both the response and any
     * error. For example, reportEventType("L1", "7", 2) sends
     * catId=7&mLocationId=L1&eventType=2&newsId=&stayTime=0.
     */
    public void reportEvent(String location, String catId, int eventType, String id, int stayTime) {
        Map<String, Object> params = buildCommonParams();
        String url = "https://content.newsfeed.example/social/eventStatistic?catId=" + catId + "&mLocationId=" + location
                + "&eventType=" + eventType + "&newsId=" + id + "&stayTime=" + stayTime;

        HttpClient.getInstance().postJson(url, params, new StringCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Builds a new map on each call from ScreenUtils device and network values; every POST in this
     * class sends it as the body. deviceType and osType are fixed at 1.
     */
    private Map<String, Object> buildCommonParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deviceType", 1);
        params.put("osType", 1);
        params.put("osVersion", ScreenUtils.getOsVersion());
        params.put("vendor", ScreenUtils.getVendor());
        params.put("model", ScreenUtils.getModel());
        params.put("imei", ScreenUtils.getImei());
        params.put("androidId", ScreenUtils.getAndroidId());

        // maps the local network type code to the server's connectionType value
        switch (ScreenUtils.getNetworkType()) {
            // Code 1 is the only one not shifted down by one: it sends 100, while codes 2 to 5
            // send 1 to 4.
            case "1":
                params.put("connectionType", 100);
                break;
            case "2":
                params.put("connectionType", 1);
                break;
            case "3":
                params.put("connectionType", 2);
                break;
            case "4":
                params.put("connectionType", 3);
                break;
            case "5":
                params.put("connectionType", 4);
                break;
            // Any network code outside 1 to 5 sends connectionType 0.
            default:
                params.put("connectionType", 0);
                break;
        }
        params.put("ipv4", ScreenUtils.getIpv4());
        params.put("operateType", ScreenUtils.getOperatorType());

        return params;
    }


}
