package com.yd.em.single;

/**
 * 联动滚动回调
 */
public interface EmNestedScrollListener {
    /**
     * 滚动到tab栏位置时回调
     */
    void scrollToTab();
}
