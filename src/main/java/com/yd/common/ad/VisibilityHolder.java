package com.yd.common.ad;

import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The native ad views the SDK currently holds as shown; NativeAdLoader clears them when it is destroyed.
 */
public class VisibilityHolder {
    private static VisibilityHolder instance;
    /**
     * Keys are weak, so a view the app drops leaves the set through garbage collection without
     * clear().
     */
    private final Set<View> views = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public static VisibilityHolder getInstance() {
        if (instance == null) {
            synchronized (VisibilityHolder.class) {
                instance = new VisibilityHolder();
            }
        }
        return instance;
    }

    public void clear() {
        views.clear();
    }
}
