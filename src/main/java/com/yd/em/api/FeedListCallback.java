/*
 * Receives one requested feed page, or a failure that carries no detail.
 */
package com.yd.em.api;

import com.yd.em.model.FeedPage;

public interface FeedListCallback {
    void onFailure();
    void onSuccess(FeedPage page);
}
