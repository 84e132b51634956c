package com.yd.em.api;

import com.yd.em.model.Category;

import java.util.List;

/**
 * FeedApi calls one of these per request; success may get an empty list.
 */
public interface CatalogCallback {
    void failed();
    void success(List<Category> successList);
}
