/*
 * Gson model for one home carousel image, holding only its path.
 */
package com.pelnenia.jhtrip.models.api.bean.result;

import com.google.gson.annotations.Expose;

/**
 * 首页轮播图
 */
public class HomePic {

    @Expose
    private String picPath;

    public String getPicPath() {
        return picPath;
    }
}
