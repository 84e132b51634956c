package com.pelnenia.jhtrip.uis.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Fragment that inflates its root once and hands the same root back on every later onCreateView.
 */
public class TntCacheFragment extends Fragment {

    private View mRootView;

    public interface IFirstViewCreated {
        void onFirstViewCreated(View view);
    }

    public View setContentView(LayoutInflater inflater, ViewGroup container, int layoutRes, IFirstViewCreated callback) {
        // The callback runs only on the first inflate, so view lookups and listener setup happen
        // once per fragment.
        if (mRootView == null) {
            mRootView = inflater.inflate(layoutRes, container, false);
            if (callback != null) {
                callback.onFirstViewCreated(mRootView);
            }
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        // A cached root still attached to an earlier container was detached above. A view can have
        // only one parent.
        return mRootView;
    }

    public Fragment getFragmentContext() {
        return this;
    }

    /**
     * null once the fragment is detached from its activity.
     */
    public Context getActivityContext() {
        return getActivity();
    }

    /** Shows nothing once the fragment has left its activity, as a reply that comes after the user left the page does. */
    public void showMessage(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
