/*
 * Tests for the user-info, change-password and bind-phone pages reached from the personal tab.
 * openInfos logs in with a given phone, opens the info page and checks that it is an
 * InfosFragment. When a form completes, assertSame on the info view shows that the form was popped
 * back to the original page rather than a new one being built. The final logIn calls prove that
 * the new password or phone took effect.
 */
package com.pelnenia.jhtrip.uis.personal.infos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.common.AgreementActivity;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.uis.main.MainScreenSupport;
import com.pelnenia.jhtrip.views.InputCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfosTest extends MainScreenSupport {

    @Test
    public void theInfosPageShowsTheUserAndANewPasswordThenLogsIn() throws Exception {
        MainActivity main = openInfos(PHONE);
        View infos = page(main).getView();
        assertEquals(PHONE, text(infos.findViewById(R.id.info_phone), R.id.tv_info));
        // PHONE already has a QR account, so the auth row reads as opened, with its phone.
        assertEquals("已开通: " + PHONE, text(infos.findViewById(R.id.info_auth), R.id.tv_info));
        tap(infos.findViewById(R.id.info_reset_password).findViewById(R.id.tv_info));
        View form = page(main).getView();
        ((InputCommon) form.findViewById(R.id.input_old_password)).setInputText(PASSWORD);
        ((InputCommon) form.findViewById(R.id.input_set_password)).setInputText("654321");
        ((InputCommon) form.findViewById(R.id.input_confirm_password)).setInputText("654321");
        // After the success toast the form must have been popped, leaving the very same info view,
        // and the new password must then log in.
        tap(form.findViewById(R.id.btn_reset_password));
        waitFor(toasted("密码修改成功"));
        assertSame(infos, page(main).getView());
        logIn(PHONE, "654321");
    }

    @Test
    public void theInfosPageOpensAQrAccountAndShowsItsNewStatus() throws Exception {
        // SECOND_PHONE starts without a QR account; the action on its auth row opens the real-name
        // form with the phone filled in.
        MainActivity main = openInfos(SECOND_PHONE);
        View infos = page(main).getView();
        assertEquals("未开通", text(infos.findViewById(R.id.info_auth), R.id.tv_info));
        tap(infos.findViewById(R.id.info_auth).findViewById(R.id.tv_func));
        assertTrue(page(main) instanceof RealAuthFragment);
        View form = page(main).getView();
        assertEquals(SECOND_PHONE, ((InputCommon) form.findViewById(R.id.input_phone)).getInputText());
        tap(form.findViewById(R.id.tv_agreement));
        Intent agreement = started(AgreementActivity.class);
        // A length over 100 shows that a real agreement text was put into the intent extra.
        assertTrue(agreement.getStringExtra(AgreementActivity.EXTRA_CONTENT).length() > 100);
        apply(form);
        waitFor(shows(infos.findViewById(R.id.info_auth), R.id.tv_info, "已开通: " + SECOND_PHONE));
        assertSame(infos, page(main).getView());
        // The new account number lands in the shared DataModel, and the open button becomes
        // INVISIBLE, which keeps its space in the row.
        assertEquals("051700000002", DataModel.getInstance().getQcodeAccount().getAccountNO());
        assertEquals(View.INVISIBLE, infos.findViewById(R.id.info_auth).findViewById(R.id.tv_func).getVisibility());
    }

    @Test
    public void aNewPhoneIsBoundWithItsSmsCode() throws Exception {
        MainActivity main = openMain(PHONE, PASSWORD);
        tap(main.findViewById(R.id.radio_personal));
        tap(main.findViewById(R.id.tv_to_bind_phone));
        View form = page(main).getView();
        ((InputCommon) form.findViewById(R.id.input_phone)).setInputText("13700000000");
        tap(form.findViewById(R.id.tv_verify));
        // Asking for a code starts a countdown shown as 60 on the button, which stays disabled
        // meanwhile; typeCode then enters the code sent to that number.
        waitFor(shows(form, R.id.tv_verify, "60"));
        assertFalse(form.findViewById(R.id.tv_verify).isEnabled());
        typeCode(form, "13700000000");
        tap(form.findViewById(R.id.btn_bind));
        waitFor(shows(decor(main), R.id.dialog_msg, "绑定成功"));
        // The newly bound number then logs in with the old password.
        logIn("13700000000", PASSWORD);
    }

    private MainActivity openInfos(String phone) throws Exception {
        MainActivity main = openMain(phone, PASSWORD);
        tap(main.findViewById(R.id.radio_personal));
        tap(main.findViewById(R.id.tv_to_infos));
        assertTrue(page(main) instanceof InfosFragment);
        return main;
    }
}
