/*
 * Tests the password reset reached from the log-in screen's link, using MainScreenSupport for
 * typeCode, decor, shows and logIn. retrieve() fills in the form, including the SMS code the
 * server recorded, and submits it. The success test waits for the reset dialog, dismisses it and
 * logs in with the new password. The mismatch test checks the toast and that no reset request
 * reached the server.
 */
package com.pelnenia.jhtrip.uis.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.uis.main.MainScreenSupport;
import com.pelnenia.jhtrip.views.InputCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RetrievePwdTest extends MainScreenSupport {

    /** The screen as the log-in screen's link opens it: the phone typed, the SMS code asked for and typed, the passwords. */
    private Activity retrieve(String password, String confirm) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_to_retrieve_pwd).performClick();
        // The reset screen is built from the intent the link started, as a real navigation would
        // pass it.
        Activity retrieve = Robolectric.buildActivity(RetrievePwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((InputCommon) retrieve.findViewById(R.id.input_phone)).setInputText(PHONE);
        retrieve.findViewById(R.id.tv_verify).performClick();
        // typeCode waits until the server has a code for PHONE, which exists only after the verify
        // tap just above.
        typeCode(decor(retrieve), PHONE);
        ((InputCommon) retrieve.findViewById(R.id.input_set_password)).setInputText(password);
        ((InputCommon) retrieve.findViewById(R.id.input_confirm_password)).setInputText(confirm);
        retrieve.findViewById(R.id.btn_retrieve_password).performClick();
        return retrieve;
    }

    @Test
    public void aNewPasswordSetWithTheSmsCodeLogsIn() throws Exception {
        Activity retrieve = retrieve("654321", "654321");
        waitFor(shows(decor(retrieve), R.id.dialog_msg, "密码重置成功"));
        decor(retrieve).findViewById(R.id.dialog_btn).performClick();
        // Dismissing the success dialog finishes the reset screen.
        assertTrue(retrieve.isFinishing());
        // A successful log-in with the new password shows that the reset took effect on the
        // server.
        logIn(PHONE, "654321");
    }

    @Test
    public void aMismatchedConfirmationIsRefused() throws Exception {
        retrieve("654321", "654320");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The mismatch is caught locally, so postResetPassword is never requested.
        assertTrue(server.requestsTo(SANLIAN + "postResetPassword").isEmpty());
    }
}
