/*
 * Shows an "about" page whose text comes from the server as HTML. onCreateView inflates and binds
 * the layout, then starts the request at once; the reply either fills the bound text view or is
 * shown as a message. The binding held in unbinder is released in onDestroyView, so the reply
 * callback has to cope with a view that is already gone.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;

public class AboutFragment extends BasePersonalSubFragment {


    @BindView(R.id.tv_about)
    TextView mTvAbout;

    Unbinder unbinder;


    public AboutFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_about, container, false);

        // Binding must come before getAboutUsInfo, because the reply callback writes to mTvAbout.
        unbinder = ButterKnife.bind(this, root);
        getAboutUsInfo();
        return root;
    }

    private void getAboutUsInfo() {
        ApiClient.getInstance().getAboutUsInfo(getActivityContext(), new ResponseListener<String>() {
            @Override
            public void onSuccess(String message, String responseData) {
                // The page was left before the reply: onDestroyView has unbound the text view.
                if (mTvAbout == null) {
                    return;
                }
                // An empty or null body is treated as a failure: the server message is shown
                // instead, and the text view keeps its layout default.
                if (!TextUtils.isEmpty(responseData)) {
                    mTvAbout.setText(Html.fromHtml(responseData));
                } else {
                    showMessage(message);
                }
            }

            @Override
            public void onFail(String message) {
                showMessage(message);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This clears the bound text view, and the null check in onSuccess relies on that.
        unbinder.unbind();
    }

    @Override
    public int getTitle() {
        return R.string.about_title;
    }


}
