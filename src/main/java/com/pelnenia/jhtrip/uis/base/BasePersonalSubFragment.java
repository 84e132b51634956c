package com.pelnenia.jhtrip.uis.base;

import android.support.annotation.StringRes;
import android.view.View;

/**
 * A page of the personal centre; PersonalFragment shows its title, back and right button.
 */
public abstract class BasePersonalSubFragment extends TntCacheFragment {

    @StringRes
    public abstract int getTitle();

    public boolean hasReturn() {
        return true;
    }

    public boolean hasRight() {
        return false;
    }

    /**
     * Only read when hasRight returns true. The default null leaves the button without an action.
     */
    public View.OnClickListener getRightClick() {
        return null;
    }

    @StringRes
    public int getRightText() {
        // 0 is no valid string resource, so subclasses with a right button must override this.
        return 0;
    }
}
