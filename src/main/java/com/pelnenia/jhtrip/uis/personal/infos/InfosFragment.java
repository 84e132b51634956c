/*
 * Shows the user's profile details from DataModel: name, sex, phone, a reset-password entry and a
 * Qcode account status row. On first view creation it binds the views, subscribes to EventBus,
 * reads the stored sex and fills the rows. An EventApplyQcode event later refreshes the status
 * row. Tapping reset password, or the status row's button, pushes the matching sub-fragment
 * through the parent PersonalFragment.
 */
package com.pelnenia.jhtrip.uis.personal.infos;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.events.EventApplyQcode;
import com.pelnenia.jhtrip.models.api.bean.UserMessage;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.BasePersonalSubFragment;
import com.pelnenia.jhtrip.uis.base.TntCacheFragment;
import com.pelnenia.jhtrip.uis.personal.PersonalFragment;
import com.pelnenia.jhtrip.views.LayoutInfo;
import com.pelnenia.jhtrip.views.LayoutInfoWithFunc;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基本资料
 */

public class InfosFragment extends BasePersonalSubFragment {

    @BindView(R.id.input_name)
    LayoutInfo mInputName;

    @BindView(R.id.info_sex)
    LayoutInfo mInfoSex;

    @BindView(R.id.info_phone)
    LayoutInfo mInfoPhone;

    @BindView(R.id.info_reset_password)
    LayoutInfo mInfoResetPassword;

    @BindView(R.id.info_auth)
    LayoutInfoWithFunc mInfoAuth;

    private int mSex;

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, container, R.layout.fragment_infos, new TntCacheFragment.IFirstViewCreated() {
            @Override
            public void onFirstViewCreated(View view) {
                // Changes the soft-input mode of the whole activity window, not just this
                // fragment, so the window pans instead of resizing when a keyboard opens.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                unbinder = ButterKnife.bind(getFragmentContext(), view);
                // The registration lasts until onDestroy, where it is undone.
                EventBus.getDefault().register(InfosFragment.this);

                initDatas();
                initViews();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it writes to a view. Once an account exists the button is
     * disabled, and nothing here enables it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventApplyQcode event) {
        mInfoAuth.setInfoText(DataModel.getInstance().getQcodeAccountStatus());
        if (DataModel.getInstance().hasQcodeAccount()) {
            mInfoAuth.disableFunc();
        }
    }

    private void initDatas() {
        // mSex holds the stored code until the sex dialog picks a new one.
        mSex = DataModel.getInstance().getUserMessage().getSex();
    }

    private void initViews() {
        mInfoResetPassword.setOnInfoClickListener(new LayoutInfo.OnInfoClickListener() {
            @Override
            public void onInfoClick(View v) {
                ResetPasswordFragment fragment = new ResetPasswordFragment();
                toFragment(fragment);
            }
        });

        mInfoAuth.setOnBtnFuncClickListener(new LayoutInfoWithFunc.OnBtnFucClickListener() {
            @Override
            public void onBtnFuncClick(View v) {
                RealAuthFragment fragment = new RealAuthFragment();
                toFragment(fragment);
            }
        });

        updateUIDatas(DataModel.getInstance().getUserMessage());
    }

    /**
     * Needs a non-null message; the status row and its button state come from DataModel, not from
     * the message.
     */
    private void updateUIDatas(UserMessage message) {
        mInputName.setInfoText(message.getUserName());
        mInfoSex.setInfoText(message.getSexStr());
        mInfoPhone.setInfoText(message.getTel());
        mInfoAuth.setInfoText(DataModel.getInstance().getQcodeAccountStatus());

        // An existing Qcode account disables the button, as in onMessageEvent.
        if (DataModel.getInstance().hasQcodeAccount()) {
            mInfoAuth.disableFunc();
        }
    }

    private void showSexDialog() {
        DialogPlus.newDialog(getActivityContext())
                .setAdapter(new ArrayAdapter<>(getActivityContext(), R.layout.dialog_list_item, R.id.text, new String[]{"男", "女"}))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // The first row maps to 0 and any other row to 1, and the chosen row's own
                        // text is shown as it is.
                        if (position == 0) {
                            mSex = 0;
                        } else {
                            mSex = 1;
                        }

                        mInfoSex.setInfoText((String) item);

                        dialog.dismiss();
                    }
                })
                .setGravity(Gravity.CENTER)
                .create()
                .show();
    }

    private void toFragment(BasePersonalSubFragment fragment) {
        ((PersonalFragment) getParentFragment()).addFragment(fragment);
    }

    @Override
    public int getTitle() {
        return R.string.infos_title;
    }
}
