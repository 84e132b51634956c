/*
 * Runs the launch screen. It seeds a UserMessage from the stored account, fetches a splash image
 * sized to the screen, and then steps through a fixed chain: getBannerPic, checkPermission,
 * checkLocation, countDown, pass. Each step moves on whether its request succeeds or fails and
 * whether permissions are granted or denied. Location is the one condition the chain waits for:
 * checkLocation loops through a settings dialog and onActivityResult until location is on. pass
 * shows the privacy dialog on first launch; otherwise it clears the task and opens MainActivity.
 */
package com.pelnenia.jhtrip.uis.common;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.dialog.DialogUtils;
import com.pelnenia.jhtrip.globals.Const;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.UserMessage;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.utils.LocationUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends TntNavigatorActivity implements EasyPermissions.PermissionCallbacks {
	/**
	 * Request code for the permission batch, passed to EasyPermissions; neither callback below
	 * checks it.
	 */
	private static final int RC_PERMISSION = 10000;
	/**
	 * Marks the return from the system location settings screen in onActivityResult.
	 */
	private static final int REQUEST_CODE_LOCATION = 90;
	@BindView(R.id.iv_splash)
	SimpleDraweeView mIvSplash;
	@BindView(R.id.btn_pass)
	Button mBtnPass;

	/**
	 * Seconds left on the skip button, decremented once per second by the runnable in countDown.
	 */
	private int mCountDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        setNavigatorHidden(true);
        splash();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        checkLocation();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial still continues the launch chain; only a message is added.
        checkLocation();
        showMessage("拒绝权限会导致功能无法正常使用");
    }

    private void checkPermission() {
        // hasPermissions is true only if all six are held, so one missing permission sends the
        // whole set to the request.
        String[] params = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, params)) {
            checkLocation();
        } else {
            EasyPermissions.requestPermissions(this, "拒绝权限会导致功能无法正常使用", RC_PERMISSION, params);
        }
    }

    /**
     * Runs again after the settings screen returns, so the dialog keeps coming back until location
     * is on; countDown starts only then.
     */
    private void checkLocation() {
        if (LocationUtil.isOpenLocation(this)) {
            countDown();
        } else {
            showLocationDialog();
        }
    }

    private void showLocationDialog() {
        DialogUtils.showDialog(this, false, false, getString(R.string.splash_dialog_location_msg), null, getString(R.string.splash_dialog_location_btn), true, new DialogUtils.BtnListener() {
            @Override
            public void onBtn() {
                toOpenLocation();
            }
        });
    }

    private void toOpenLocation() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // startActivityForResult is used to be called back when the user returns; resultCode is
        // not examined.
        startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            checkLocation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void splash() {
        // DataModel gets a fresh UserMessage whether or not someone is logged in; when logged in,
        // tel and user name both take the stored account.
        UserMessage message = new UserMessage();
        if (DataModel.getInstance().alreadyLogin()) {
            message.setTel(DataModel.getInstance().getAccount());
            message.setUserName(DataModel.getInstance().getAccount());
        }
        DataModel.getInstance().setUserMessage(message);
        getBannerPic();
    }

    private void getUserMessage() {
        ApiClient.getInstance().getUserMessage(DataModel.getInstance().getUserNo(), this, new ResponseListener<UserMessage>() {
            @Override
            public void onSuccess(String message, UserMessage data) {
                if (data != null) {
                    DataModel.getInstance().setUserMessage(data);
                    getBannerPic();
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

    private void getBannerPic() {
        ApiRequest apiRequest = new ApiRequest();
        // Screen width and height are sent as decimal strings.
        apiRequest.addParam("width", String.valueOf(ScreenUtils.getScreenWidth()));
        apiRequest.addParam("height", String.valueOf(ScreenUtils.getScreenHeight()));
        ApiClient.getInstance().getBannerPic(apiRequest, this, new ResponseListener<String>() {
            @Override
            public void onSuccess(String message, String data) {
                // An empty URL leaves the image view as laid out; either way the chain moves on to
                // permissions.
                if (!TextUtils.isEmpty(data)) {
                    mIvSplash.setImageURI(data);
                }
                checkPermission();
            }

            @Override
            public void onFail(String message) {
                showMessage(message);
                checkPermission();
            }
        });
    }

    private void countDown() {
        mBtnPass.setVisibility(View.VISIBLE);
        // For example, with a value of 3 the button shows 3 at once, then 2 and 1 one second
        // apart; on the third tick mCountDown reaches 0 and pass runs instead of another redraw.
        mCountDown = Const.SECOND_SPLASH_COUNT_DOWN;
        mBtnPass.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCountDown--;
                if (mCountDown == 0) {
                    pass();
                } else {
                    mBtnPass.setText(getString(R.string.splash_btn_pass, mCountDown));
                    mBtnPass.postDelayed(this, 1000);
                }
            }
        }, 1000);
        // The first label is set at once with the full count, because the first tick fires only
        // after a second.
        mBtnPass.setText(getString(R.string.splash_btn_pass, mCountDown));
    }

    private void toMain() {
        // pass can be reached from both the button and the timer; after finishAffinity the
        // activity is finishing, so a later call returns without starting MainActivity again.
        if (isFinishing()) {
            return;
        }
        Action.checkHasQcodeAccount(this, null);
        // Finishes this activity and those below it in the task before MainActivity starts, so
        // Back from there does not return to the splash.
        ActivityCompat.finishAffinity(this);
        startActivity(new Intent(this, MainActivity.class));
    }

    @OnClick(R.id.btn_pass)
    public void pass() {
        // launched() is called only from the privacy dialog's agree button, so this branch is
        // taken until the user agrees.
        if (DataModel.getInstance().isFirstLaunch()) {
            toPrivacy();
        } else {
            toMain();
        }
    }

    @Override
    public void onBackPressed() {
    }

    public void toPrivacy() {
        // The policy asset is read as GB2312 text and rendered through Html.fromHtml below.
        String privacy = ResourceUtils.readAssets2String("policys/policy_privacy.txt", "GB2312");
        // setCancelable(false) leaves agree or disagree as the only ways out of the dialog.
        DialogPlus dialogPlus = DialogPlus.newDialog(this)
                .setMargin(SizeUtils.dp2px(20), SizeUtils.dp2px(30), SizeUtils.dp2px(20), SizeUtils.dp2px(30))
                .setContentHolder(new ViewHolder(R.layout.dialog_privacy))
                .setContentBackgroundResource(R.drawable.shape_dialog_border)
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .create();
        TextView tvTitle = (TextView) dialogPlus.getHolderView().findViewById(R.id.dialog_title);
        tvTitle.setText("用户协议和隐私政策");
        TextView tvMsg = (TextView) dialogPlus.getHolderView().findViewById(R.id.dialog_msg);
        tvMsg.setText(Html.fromHtml(privacy));
        dialogPlus.getHolderView().findViewById(R.id.dialog_btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first launch is recorded before leaving, so later starts go straight to
                // toMain.
                DataModel.getInstance().launched();
                toMain();
                dialogPlus.dismiss();
            }
        });
        // Declining the policy terminates the app
        dialogPlus.getHolderView().findViewById(R.id.dialog_btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlus.dismiss();
                Process.killProcess(Process.myPid());
            }
        });
        dialogPlus.show();
    }
}
