/*
 * Walks registration the way a user reaches it: the main screen's QR entry opens log-in, whose
 * link opens registration. Each next activity is built from the Intent the previous one started,
 * read through shadowOf(...).getNextStartedActivity(). The first test asks for an SMS code, reads
 * it back from the api helper, registers, and follows the success dialog back to the same
 * MainActivity, which is restarted with the new intent to show its apply-for-account prompt. The
 * second test checks that a password mismatch and an unticked agreement are refused before any
 * register request, and that the privacy link opens AgreementActivity.
 */
package com.pelnenia.jhtrip.uis.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnenia.jhtrip.AppTestSupport;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.uis.personal.infos.ApplyQcodeActivity;
import com.pelnenia.jhtrip.views.InputCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.JhApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestSupport {
    /**
     * The same number is used for the code request and for the form, because api.lastCode looks
     * the sent code up by phone.
     */
    private static final String NEW_PHONE = "13700000000";

    @Test
    public void aNewUserRegistersIsLoggedInAndAskedToApplyForAnAccount() throws Exception {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        main.findViewById(R.id.layout_qrcode).performClick();
        // Building LoginActivity from the intent that MainActivity started carries over whatever
        // extras a real launch would pass.
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Pausing and stopping the main screen sends it to the background, so the later
        // restart().resume() runs its return path.
        mainScreen.pause().stop();
        login.findViewById(R.id.tv_to_register).performClick();
        Activity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        type(register, R.id.input_phone, NEW_PHONE);
        TextView verify = register.findViewById(R.id.tv_verify);
        verify.performClick();
        waitFor(toasted("验证码已发送"));
        // Right after the tap, the button shows the 60-second label and is disabled; the next wait
        // for the 59-second label proves the countdown actually ticks.
        assertEquals("60秒后重发", verify.getText().toString());
        assertFalse(verify.isEnabled());
        waitFor(text(verify, "59秒后重发"));
        // The code field is not an InputCommon, so it is set through code() with the value the
        // server recorded for this number.
        code(register).setText(api.lastCode(NEW_PHONE));
        type(register, R.id.input_set_password, "654321");
        type(register, R.id.input_confirm_password, "654321");
        // Without this tick, registration is refused, as the second test checks.
        register.findViewById(R.id.cb_agree).performClick();
        register.findViewById(R.id.btn_register).performClick();
        // The success dialog sits in the window's decor view rather than in the activity layout,
        // so it is looked up there.
        waitFor(shown(register, R.id.dialog_btn));
        assertEquals("注册成功", ((TextView) register.getWindow().getDecorView().findViewById(R.id.dialog_msg)).getText().toString());

        register.getWindow().getDecorView().findViewById(R.id.dialog_btn).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // read it further down.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(register).peekNextStartedActivity() != null;
            }
        });
        assertEquals("10003", DataModel.getInstance().getUserNo());
        assertEquals(NEW_PHONE, DataModel.getInstance().getUserMessage().getTel());
        // Registration is also followed by an account-list request; this wait confirms that
        // request was sent.
        waitForRequest("http://" + JhApiStandIn.HOST + "/jhgj/sanlian/getAccountList");
        Intent toMain = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The flag is tested with a bit mask because other flags may be set on the same intent.
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Delivering the intent to the existing controller reuses the same MainActivity instance,
        // so its dialog is read from main's own window.
        mainScreen.newIntent(toMain).restart().resume();
        assertEquals(main.getString(R.string.main_alert_qcode),
                ((TextView) main.getWindow().getDecorView().findViewById(R.id.dialog_msg)).getText().toString());
        main.getWindow().getDecorView().findViewById(R.id.dialog_btn).performClick();
        assertEquals(ApplyQcodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMismatchOrAnUntickedAgreementIsRefusedAndThePrivacyLinkOpensIt() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.input_phone, NEW_PHONE);
        // Any code will do here, because both refusals tested happen before a request is sent.
        code(register).setText("000000");
        type(register, R.id.input_set_password, "654321");
        type(register, R.id.input_confirm_password, "654320");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.msg_confirm_pwd_error), ShadowToast.getTextOfLatestToast());
        type(register, R.id.input_confirm_password, "654321");
        // Runs the main looper's due work between the two taps, so the second click is handled and
        // not dropped.
        shadowOf(Looper.getMainLooper()).idle();
        register.findViewById(R.id.btn_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(register.getString(R.string.register_msg_privacy), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may have reached the server's register endpoint.
        assertTrue(server.requestsTo("http://" + JhApiStandIn.HOST + "/jhgj/user/register").isEmpty());

        register.findViewById(R.id.tv_privacy).performClick();
        Intent privacy = shadowOf(register).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), privacy.getComponent().getClassName());
        Activity agreement = Robolectric.buildActivity(AgreementActivity.class, privacy).setup().get();
        assertEquals("用户协议和隐私政策", agreement.getTitle().toString());
    }

    /**
     * Works only for fields that are InputCommon views; the cast fails for any other view.
     */
    private static void type(Activity activity, int id, String text) {
        ((InputCommon) activity.findViewById(id)).setInputText(text);
    }

    /** The code's field, inside the InputVerify that shares its id. */
    private static EditText code(Activity activity) {
        // A lookup on the activity stops at the outer view, which carries the id first; searching
        // again from its first child skips that container and reaches the nested EditText.
        return ((ViewGroup) activity.findViewById(R.id.input_verify)).getChildAt(0).findViewById(R.id.input_verify);
    }

    /**
     * Checks the decor view, so dialog contents count; the null check covers a dialog that has not
     * been inflated yet, and isShown also requires every ancestor to be visible.
     */
    private static Callable<Boolean> shown(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.getWindow().getDecorView().findViewById(id);
                return view != null && view.isShown();
            }
        };
    }

    /**
     * The whole text must match exactly, so a countdown label differing by one character keeps the
     * condition false.
     */
    private static Callable<Boolean> text(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }
}
