/*
 * Tests for the pages under the personal menu. They reuse openPersonal and title from
 * PersonalPageTest and the waiting and row helpers of MainScreenSupport. server records each
 * request, so a refresh or a detail load is proven by counting or waiting on requests under the
 * JHGJ prefix. Dialogs are read through the activity's decor view, EventBus delivery is seen
 * through the Quit subscriber, and pull fakes a drag on the pull-to-refresh frame with its close
 * durations set to zero.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences;

import static com.pelnenia.jhtrip.uis.personal.PersonalPageTest.openPersonal;
import static com.pelnenia.jhtrip.uis.personal.PersonalPageTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.events.EventUserQuit;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.common.AgreementActivity;
import com.pelnenia.jhtrip.uis.common.LoginActivity;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.uis.main.MainScreenSupport;
import com.pelnenia.jhtrip.uis.personal.prefrences.complains.ComplainSubmitActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.JhApiStandIn;

/** The personal menu's pages: the privacy policy, about, messages, complaints; and a token found expired there. */
@RunWith(RobolectricTestRunner.class)
public class PrefrencesTest extends MainScreenSupport {
    /**
     * Prefix, over plain http, of the endpoint URLs used by the request lookups below.
     */
    private static final String JHGJ = "http://" + JhApiStandIn.HOST + "/jhgj/";

    @Test
    public void thePrivacyRowShowsThePolicyOnTheAgreementPage() throws Exception {
        MainActivity main = openPersonal();
        main.findViewById(R.id.layout_privacy).performClick();
        // The agreement screen is built from the intent that the privacy row started, since
        // Robolectric does not launch started activities itself.
        Activity agreement = Robolectric.buildActivity(AgreementActivity.class, started(AgreementActivity.class)).setup().get();
        assertEquals("用户协议和隐私政策", text(agreement.getWindow().getDecorView(), R.id.navigator_title));
        String policy = text(agreement.getWindow().getDecorView(), R.id.tv_agreement);
        assertTrue(policy, policy.startsWith("用户协议和隐私政策") && policy.contains("欢迎使用本公交出行应用"));
        // No literal <p> may remain, so the policy must be shown as text and not as raw HTML.
        assertFalse(policy.contains("<p>"));
    }

    @Test
    public void aboutShowsTheServersText() throws Exception {
        MainActivity main = openPersonal();
        main.findViewById(R.id.layout_about).performClick();
        assertEquals("关于我们", title(main));
        // The about text comes from the server, hence the wait, and it must also be free of raw
        // HTML tags.
        waitFor(shows(page(main).getView(), R.id.tv_about, "本应用提供实时公交"));
        assertFalse(text(page(main).getView(), R.id.tv_about).contains("<p>"));
    }

    @Test
    public void messagesComeInPagesRefreshAndOpenTheirDetail() throws Exception {
        logIn(PHONE, PASSWORD);
        MainActivity main = openPersonal();
        main.findViewById(R.id.layout_msgs).performClick();
        View msgs = page(main).getView();
        ListView list = (ListView) msgs.findViewById(R.id.lv_msgs);
        // Paging goes from 20 rows to 24 after the next page, and the last row's title is checked
        // at index 23.
        waitFor(rows(list, 20));
        assertEquals("充值成功", row(list, 0, R.id.tv_title));
        loadMoreFailingOnce(list);
        waitFor(rows(list, 24));
        assertEquals("欢迎使用", row(list, 23, R.id.tv_title));
        // The list is brought back to its first row and waited on, so the drag below reaches the
        // frame's header instead of scrolling the list.
        list.setSelection(0);
        waitFor(atTop(list));
        // Counting requests before the pull proves that the refresh sends exactly one more list
        // request, and the list drops back to its first 20 rows.
        int asked = server.requestsTo(JHGJ + "message/getMessageList").size();
        pull((PtrFrameLayout) msgs.findViewById(R.id.ptr_frame));
        waitFor(rows(list, 20));
        assertEquals(asked + 1, server.requestsTo(JHGJ + "message/getMessageList").size());

        // Clicking position 1 opens that message's detail, which loads by id. Its content arrives
        // later, so it is waited on, while the title is read at once.
        list.performItemClick(null, 1, 1);
        waitForRequest(JHGJ + "message/getMessageById");
        assertEquals("我的消息", title(main));
        waitFor(shows(page(main).getView(), R.id.tv_msg_content, "第 1 条线路调整通知的内容。"));
        assertEquals("线路调整通知 1", text(page(main).getView(), R.id.tv_msg_title));
    }

    @Test
    public void pagesLeftBeforeTheirReplyOpenAgain() throws Exception {
        logIn(PHONE, PASSWORD);
        MainActivity main = openPersonal();
        View back = page(main).getParentFragment().getView().findViewById(R.id.layout_left_btns);
        for (int row : new int[]{R.id.layout_about, R.id.layout_msgs}) {
            tap(main.findViewById(row));
            back.performClick();
        }
        tap(main.findViewById(R.id.layout_msgs));
        ListView list = (ListView) page(main).getView().findViewById(R.id.lv_msgs);
        waitFor(rows(list, 20));
        list.performItemClick(null, 1, 1);
        back.performClick();
        back.performClick();
        tap(main.findViewById(R.id.layout_about));
        waitFor(shows(page(main).getView(), R.id.tv_about, "本应用提供实时公交"));
    }

    @Test
    public void aComplaintsDetailShowsItsReplyWhenItHasOne() throws Exception {
        logIn(PHONE, PASSWORD);
        MainActivity main = openPersonal();
        main.findViewById(R.id.layout_complains).performClick();
        ListView list = (ListView) page(main).getView().findViewById(R.id.lv_complains);
        // Row 1 has a reply, so its detail dialog shows the reply and its time. After that dialog
        // is closed and gone, row 0 has no reply, and both parts are hidden.
        waitFor(rows(list, 2));
        list.performItemClick(null, 1, 1);
        waitFor(shows(decor(main), R.id.tv_content, "公交车未按站停靠"));
        assertEquals("已核实，已对驾驶员进行教育。", text(decor(main), R.id.tv_deal));
        assertTrue(decor(main).findViewById(R.id.layout_replay_time).isShown());
        decor(main).findViewById(R.id.icon_dialog_close).performClick();
        waitFor(gone(main, R.id.tv_content));
        list.performItemClick(null, 0, 0);
        waitFor(shows(decor(main), R.id.tv_content, "车内空调没有打开"));
        assertEquals(View.GONE, decor(main).findViewById(R.id.layout_deal).getVisibility());
        assertEquals(View.GONE, decor(main).findViewById(R.id.layout_replay_time).getVisibility());
    }

    @Test
    public void aSubmittedComplaintJoinsTheList() throws Exception {
        logIn(PHONE, PASSWORD);
        MainActivity main = openPersonal();
        main.findViewById(R.id.layout_complains).performClick();
        ListView list = (ListView) page(main).getView().findViewById(R.id.lv_complains);
        waitFor(rows(list, 2));
        // The right button starts the submit screen for a result. That intent is used to build the
        // screen, and later to hand its result back to main by hand, as Robolectric does not
        // deliver it.
        page(main).getParentFragment().getView().findViewById(R.id.layout_right_btns).performClick();
        Intent submitIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity submit = Robolectric.buildActivity(ComplainSubmitActivity.class, submitIntent).setup().get();
        // An empty submit is refused with a toast about the content first; once content and time
        // are set, the toast is about the complainant's name.
        tap(submit.findViewById(R.id.btn_submit));
        assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.input_content)).setText("司机超速行驶");
        tap(submit.findViewById(R.id.input_time));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so updateDate(2024, 2, 5) is 5 March; with 9:07 the field reads
        // 2024-03-05 09:07:00, with seconds at zero.
        date.updateDate(2024, 2, 5);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        // Idling the main looper runs the work the click posted, which opens the time picker after
        // the date and fills the field after the time.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 7);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-05 09:07:00", text(submit.getWindow().getDecorView(), R.id.input_time));
        tap(submit.findViewById(R.id.btn_submit));
        assertEquals("请输入投诉人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.input_person)).setText("测试用户");
        ((EditText) submit.findViewById(R.id.input_phone)).setText(PHONE);
        tap(submit.findViewById(R.id.btn_submit));
        // A valid submit finishes the screen with RESULT_OK; once main receives that result, the
        // list reloads to three rows with the new complaint first.
        waitFor(finished(submit));
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
        shadowOf(main).receiveResult(submitIntent, Activity.RESULT_OK, null);
        waitFor(rows(list, 3));
        assertEquals("司机超速行驶", row(list, 0, R.id.tv_title));
    }

    @Test
    public void anExpiredTokenAsksToLogInAgain() throws Exception {
        logIn(PHONE, PASSWORD);
        Quit quit = new Quit();
        // The Quit subscriber is registered before the tokens expire, so it can see the quit event
        // posted when the user confirms the dialog.
        EventBus.getDefault().register(quit);
        api.expireTokens();
        MainActivity main = openPersonal();
        main.findViewById(R.id.layout_msgs).performClick();
        waitFor(shows(decor(main), R.id.dialog_msg, "登录已过期，请重新登录"));
        // Confirming the expiry dialog logs the user out, posts EventUserQuit and starts the
        // log-in screen with CLEAR_TOP set.
        decor(main).findViewById(R.id.dialog_btn).performClick();
        assertFalse(DataModel.getInstance().alreadyLogin());
        assertTrue(quit.posted);
        Intent login = started(LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    public static class Quit {
        boolean posted;

        @Subscribe
        public void onQuit(EventUserQuit event) {
            posted = true;
        }
    }

    private static Callable<Boolean> atTop(final ListView list) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // canScrollVertically(-1) is false once the list cannot scroll any further up,
                // that is, once its first row is at the top.
                return !list.canScrollVertically(-1);
            }
        };
    }

    private static Callable<Boolean> gone(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the view with this id can no longer be found under the decor view, as
                // after a dialog is dismissed.
                return decor(activity).findViewById(id) == null;
            }
        };
    }

    /** A finger drawn down the pull-to-refresh frame and let go. */
    private static void pull(PtrFrameLayout frame) {
        // its header scrolls by posts that repost themselves until time passes, which it never does inside one idle here
        frame.setDurationToClose(0);
        frame.setDurationToCloseHeader(0);
        // All events share one down time, and the event times grow with y, so the moves read as
        // one continuous drag.
        long at = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Down at y 10, then 30 moves in 20-pixel steps from 30 to 610, then an up at 610: a drag
        // of 600 pixels down the middle of the frame.
        for (int y = 30; y <= 610; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(at, at + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(at, at + 700, MotionEvent.ACTION_UP, x, 610, 0));
    }
}
