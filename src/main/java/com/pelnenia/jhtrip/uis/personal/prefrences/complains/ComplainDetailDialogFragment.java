/*
 * Shows a dialog whose whole content is the fragment_complain_detail_dialog layout, inflated as
 * is: no arguments are read, no data is bound and no listeners are set.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences.complains;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenia.jhtrip.R;

public class ComplainDetailDialogFragment extends DialogFragment {


    public ComplainDetailDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_complain_detail_dialog, container, false);
        return root;
    }
}
