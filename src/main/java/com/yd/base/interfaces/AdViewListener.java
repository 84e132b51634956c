/*
 * Base ad callback, reporting a failed ad with its YdError.
 */
package com.yd.base.interfaces;

import com.yd.config.exception.YdError;

public interface AdViewListener {

    void onAdFailed(YdError error);
}
