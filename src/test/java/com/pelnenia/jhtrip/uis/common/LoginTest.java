/*
 * Drives the log-in screen end to end under Robolectric by typing a phone and password into its
 * InputCommon fields, tapping the log-in button and waiting, through the inherited waitFor
 * helpers, until the activity finishes or a toast appears. The success case then reads the shared
 * DataModel singleton for the account, user number and QR account, and checks that every request
 * to the API base went over TLS. The failure case checks that no log-in was recorded and that the
 * screen stays open.
 */
package com.pelnenia.jhtrip.uis.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelnenia.jhtrip.AppTestSupport;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.views.InputCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.JhApiStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void aUserLogsInAndTheQrAccountIsFetched() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((InputCommon) login.findViewById(R.id.input_phone)).setInputText(PHONE);
        ((InputCommon) login.findViewById(R.id.input_password)).setInputText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The log-in and the account fetch finish asynchronously, so the test waits for the
        // activity to finish instead of asserting at once.
        waitFor(finished(login));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        DataModel data = DataModel.getInstance();
        assertEquals(PHONE, data.getAccount());
        assertEquals("10001", data.getUserNo());
        assertEquals("051700000001", data.getQcodeAccount().getAccountNO());
        // the password and the token it earns travel over TLS
        for (StandInServer.Request request : server.requestsTo("http://" + JhApiStandIn.HOST + "/jhgj/")) {
            // The request's URL is the assertion message, so a failure names the request that went
            // out without TLS.
            assertTrue(request.url(), request.tls);
        }
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((InputCommon) login.findViewById(R.id.input_phone)).setInputText(PHONE);
        ((InputCommon) login.findViewById(R.id.input_password)).setInputText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // Waiting for the token request first means the toast checked next comes from the server's
        // reply and not from a local check.
        waitForRequest("http://" + standin.JhApiStandIn.HOST + "/jhgj/sanlian/getToken");
        waitFor(toasted("用户名或密码错误"));
        // After a refused log-in, DataModel must not report a login and the activity must not be
        // finishing, so the user stays on this screen.
        assertFalse(DataModel.getInstance().alreadyLogin());
        assertFalse(login.isFinishing());
    }
}
