/*
 * Receives the parsed task for a feed, or a failure that carries no detail.
 */
package com.yd.em.api;

import com.yd.em.model.Task;

public interface TaskCallback {
    void onFailure();
    void onSuccess(Task task);
}
