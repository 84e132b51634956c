/*
 * Tests for the personal tab, whose container fragment carries a navigator bar and stacks
 * sub-pages such as complaints or follows under it. page(main), from MainScreenSupport, gives the
 * shown sub-page, and its parent fragment is that container, so titles and the back and right
 * buttons are read there. openPersonal and title are public and static so other test classes reuse
 * them. openPersonal does not log in, so callers that need a user call logIn first.
 */
package com.pelnenia.jhtrip.uis.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.uis.common.LoginActivity;
import com.pelnenia.jhtrip.uis.main.MainActivity;
import com.pelnenia.jhtrip.uis.main.MainScreenSupport;
import com.pelnenia.jhtrip.uis.personal.prefrences.complains.ComplainSubmitActivity;
import com.pelnenia.jhtrip.uis.personal.wallet.WalletFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalPageTest extends MainScreenSupport {

    /** The main screen with the personal tab tapped. */
    public static MainActivity openPersonal() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_personal).performClick();
        return main;
    }

    /** The personal page's own navigator title. */
    public static String title(MainActivity main) {
        // Reads the title from the container, the parent of the shown sub-page, where the
        // navigator bar lives.
        return text(page(main).getParentFragment().getView(), R.id.navigator_title);
    }

    @Test
    public void subPagesStackWithTheirNavigatorAndTheTabsChooseThePage() throws Exception {
        logIn(PHONE, PASSWORD);
        MainActivity main = openPersonal();
        // The container view is kept for the whole walk; every check below reads this same
        // instance as sub-pages are pushed and popped.
        View personal = page(main).getParentFragment().getView();
        assertEquals("个人中心", title(main));
        assertEquals(View.GONE, personal.findViewById(R.id.layout_left_btns).getVisibility());
        personal.findViewById(R.id.layout_complains).performClick();
        assertEquals("我的投诉", title(main));
        assertTrue(personal.findViewById(R.id.layout_left_btns).isShown());
        assertEquals("投诉", text(personal, R.id.tv_right));
        // The complaints page shows the right button, which starts the submit screen for a result;
        // going back to the root hides the button again.
        personal.findViewById(R.id.layout_right_btns).performClick();
        assertEquals(ComplainSubmitActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        personal.findViewById(R.id.layout_left_btns).performClick();
        assertEquals("个人中心", title(main));
        assertEquals(View.GONE, personal.findViewById(R.id.layout_right_btns).getVisibility());
        personal.findViewById(R.id.tv_to_follows).performClick();
        assertEquals("关注的线路", title(main));

        // The recharge tab shows the wallet inside the same container, and tapping personal again
        // returns to the root page rather than to follows.
        main.findViewById(R.id.radio_recharge).performClick();
        assertEquals("我的钱包", title(main));
        assertTrue(page(main) instanceof WalletFragment);
        main.findViewById(R.id.radio_personal).performClick();
        assertEquals("个人中心", title(main));
        assertTrue(personal.findViewById(R.id.layout_about).isShown());
    }

    @Test
    public void theInfosBindPhoneAndFollowsRowsAskToLogInFirst() throws Exception {
        MainActivity main = openPersonal();
        // While logged out, each of these three rows starts the log-in screen for a result and
        // pushes nothing, so the title stays on the root page.
        for (int row : new int[]{R.id.tv_to_infos, R.id.tv_to_bind_phone, R.id.tv_to_follows}) {
            main.findViewById(row).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
            assertEquals("个人中心", title(main));
        }
    }
}
