/*
 * Builds a one-line news title view, fetches the top feed item for it, and hands the finished view
 * to an EmSingleNewsListener. The setters only store styling values. requestView reads them when
 * it is called, so they must be set before that call, and any value left at zero or empty falls
 * back to a fixed default. requestView inflates and styles the TextView, then passes an
 * OnSingleDataListener to requestData. requestData parses the HTTP answer into a TopNews and
 * reports either onSuccess or onFailed. Only on success does the caller receive the view, with a
 * click handler that opens EmH5Activity for the item.
 */
package com.yd.em.single;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.yd.em.BaseDelegate;
import com.yd.em.EmH5BarStyle;
import com.yd.em.h5.EmH5Activity;
import com.yd.em.model.TopNews;
import com.yd.em.net.HttpClient;
import com.yd.em.net.StringCallback;
import com.yd.empty.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EmSingleNews extends BaseDelegate {

    /**
     * A value of zero or below, including the unset default, makes requestView use 15 dip.
     */
    private int textSize;
    /**
     * Colour strings are passed to Color.parseColor, so they must be in a form it accepts, such as
     * "#RRGGBB". An empty or null string falls back to black text or a white background.
     */
    private String textColor;
    private String backgroudColor;
    private EmH5BarStyle emH5BarStyle;

    /**
     * 设置文字大小
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置背景颜色
     */
    public void setBackgroudColor(String backgroudColor) {
        this.backgroudColor = backgroudColor;
    }

    /**
     * This style is read when the title is clicked, not when the view is built, so a later call
     * still affects clicks on a view already delivered.
     */
    public void setEmH5BarStyle(EmH5BarStyle emH5BarStyle) {
        this.emH5BarStyle = emH5BarStyle;
    }

    /**
     * 请求单条资讯视图
     *
     * @param context            上下文
     * @param locationId         广告位id
     * @param singleNewsListener 回调
     */
    public void requestView(final Context context, final String locationId, final EmSingleNewsListener singleNewsListener) {
        // The returned view is not attached here; the caller gets it only through onReceived, and
        // only after the title has been set.
        initConfig(context);
        View view = View.inflate(context, R.layout.em_view_single, null);
        final TextView tvTitle = view.findViewById(R.id.tv_title);

        // For example, setTextSize(18) gives 18 dip, while setTextSize(0) or never calling it
        // gives 15 dip.
        if (textSize > 0) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        } else {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }

        if (!TextUtils.isEmpty(textColor)) {
            tvTitle.setTextColor(Color.parseColor(textColor));
        } else {
            tvTitle.setTextColor(Color.parseColor("#000000"));
        }

        if (!TextUtils.isEmpty(backgroudColor)) {
            tvTitle.setBackgroundColor(Color.parseColor(backgroudColor));
        } else {
            tvTitle.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // The view is sent to the caller only after data arrives, so a failed request ends in
        // onError and no view is ever delivered.
        requestData(new OnSingleDataListener() {
            @Override
            public void onSuccess(final TopNews topNews) {
                tvTitle.setText(topNews.title);
                tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL and ids come from the TopNews built in requestData, which fills
                        // any missing JSON field with an empty string.
                        EmH5Activity.start(context, topNews.detailUrl, locationId, topNews.catId, topNews.newsId, emH5BarStyle);
                    }
                });
                singleNewsListener.onReceived(view);
            }

            @Override
            public void onFailed() {
                singleNewsListener.onError();
            }
        });
    }

    /**
     * Turns every outcome into exactly one call on the listener: onSuccess with a parsed TopNews,
     * or onFailed for an empty body, a code other than 200, missing data, a JSON error or a
     * transport error.
     */
    private void requestData(final OnSingleDataListener listener) {
        String url = "https://feed.example/social/getTopFeed";
        HttpClient.getInstance().getString(url, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                // An empty body ends in onFailed, as an answer without a data object does.
                if (TextUtils.isEmpty(json)) {
                    listener.onFailed();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optInt yields 0 when "code" is absent, so an answer without a code takes the
                    // failure path.
                    int code = jsonObject.optInt("code");
                    // Any code other than 200, or a missing data object, ends in onFailed, as a
                    // JSON parse error or a transport error does.
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // optString returns an empty string for a missing key, so a data
                            // object that lacks some fields still produces a TopNews.
                            String contentCate = data.optString("contentCate");
                            String id = data.optString("id");
                            String title = data.optString("title");
                            String detailUrl = data.optString("detailUrl");
                            TopNews topNews = new TopNews(contentCate, id, title, detailUrl);
                            listener.onSuccess(topNews);
                            return;
                        }

                    }
                    listener.onFailed();

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailed();
                }
            }

            @Override
            public void onError(Exception e) {
                listener.onFailed();
            }
        });
    }

    /**
     * Internal bridge between requestData and requestView that carries the parsed item or a plain
     * failure signal.
     */
    public interface OnSingleDataListener {
        void onSuccess(TopNews topNews);

        void onFailed();
    }

}
