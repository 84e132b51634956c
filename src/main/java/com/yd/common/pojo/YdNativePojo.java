/*
 * Defines a native ad's display fields and the operations each concrete ad must supply: rendering,
 * binding a container and clickable views, reporting display and handling a click.
 */
package com.yd.common.pojo;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Native
 */
public abstract class YdNativePojo {

    public String appPage;

    public String btnText;

    public String title;
    public String desc;
    public String iconUrl;
    public String imgUrl;
    public List<String> imgList;
    public String source;

    public boolean isReportExposure;
    public String uuid;

    /**
     * 渲染View
     */
    public abstract void render();

    /**
     * view绑定点击事件 *
     */
    public abstract void bindViewGroup(ViewGroup group);

    public abstract void bindClickViews(List<View> clickableViews);

    public abstract void reportDisplay();

    public abstract void clickAD(final View view);

    /**
     * Prints only title, desc, iconUrl, imgUrl and btnText; the other fields are left out.
     */
    @Override
    public String toString() {
        return "YdNativePojo{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", btnText='" + btnText + '\'' +
                '}';
    }
}
