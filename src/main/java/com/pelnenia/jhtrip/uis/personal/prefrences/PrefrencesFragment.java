/*
 * Acts as the top page of the personal section: a list of rows that each open another screen when
 * tapped. ButterKnife wires the click handlers in onCreateView. The messages, complaints and
 * customizing rows first ask the shared DataModel whether a user is logged in, and start the login
 * screen if not. Sub-pages are not shown here but handed to the parent PersonalFragment to add.
 * The privacy row instead opens a separate activity with text read from assets.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;
import com.pelnenia.jhtrip.uis.common.AgreementActivity;
import com.pelnenia.jhtrip.uis.common.LoginActivity;
import com.pelnenia.jhtrip.uis.personal.PersonalFragment;
import com.pelnenia.jhtrip.uis.personal.prefrences.complains.ComplainsFragment;
import com.pelnenia.jhtrip.uis.personal.prefrences.msgs.MsgsFragment;

public class PrefrencesFragment extends BasePersonalSubFragment {


    Unbinder unbinder;

    /**
     * Set by initDatas during onCreateView. Clicks can only arrive after that returns, so the
     * handlers use it without a null check.
     */
    private DataModel mDataModel;


    public PrefrencesFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_prefrences, container, false);
        unbinder = ButterKnife.bind(this, root);
        initDatas();
        initViews();
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initDatas() {
        mDataModel = DataModel.getInstance();
    }

    @OnClick(R.id.layout_about)
    public void toAbout() {
        toFragment(new AboutFragment());
    }

    @OnClick(R.id.layout_msgs)
    public void toMsgs() {
        if (!mDataModel.alreadyLogin()) {
            toLogin();
        } else {
            toFragment(new MsgsFragment());
        }
    }

    @OnClick(R.id.layout_service)
    public void toService(){
        PhoneUtils.dial("0000-12345678");
    }
    @OnClick(R.id.layout_complains)
    public void toComplains() {
        if (!mDataModel.alreadyLogin()) {
            toLogin();
        } else {
            toFragment(new ComplainsFragment());
        }
    }

    @OnClick(R.id.layout_customizes)
    public void toCustomizes() {
        if (!mDataModel.alreadyLogin()) {
            toLogin();
        }
    }

    @OnClick(R.id.layout_privacy)
    public void toPrivacy() {
        // The asset bytes are decoded as GB2312, so the file must be stored in that encoding to
        // display correctly.
        String content = ResourceUtils.readAssets2String("policys/policy_privacy.txt", "GB2312");
        Intent i = new Intent(getActivityContext(), AgreementActivity.class);
        i.putExtra("title", "用户协议和隐私政策");
        i.putExtra("content", content);
        startActivity(i);
    }

    /**
     * Requires this fragment to be a child of PersonalFragment. With another parent the cast
     * throws, and with no parent getParentFragment returns null and the addFragment call fails.
     */
    private void toFragment(BasePersonalSubFragment fragment) {
        PersonalFragment parent = (PersonalFragment) getParentFragment();
        parent.addFragment(fragment);
    }

    private void toLogin() {
        // Only opens the login screen. The row the user tapped is not opened by this method once
        // login completes.
        startActivityForResult(new Intent(getActivityContext(), LoginActivity.class), Const.REQ_CODE_LOGIN);
    }

    private void initViews() {
    }


    @Override
    public int getTitle() {
        return R.string.personal_title;
    }

    @Override
    public boolean hasReturn() {
        return false;
    }

}
