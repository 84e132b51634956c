/*
 * Tells a refresh caller whether its refresh succeeded or failed.
 */
package com.yd.em.nested;

public interface EmNestedRefreshListener {

    void refreshSuccess();

    void refreshFailure();

}
