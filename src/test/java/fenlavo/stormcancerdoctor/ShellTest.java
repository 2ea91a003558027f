/*
 * Checks the main screen's shell: without login a tab other than home opens login; once logged in,
 * the five tabs switch the pager, and back pressed twice leaves.
 */
package fenlavo.stormcancerdoctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import org.junit.Test;

import fenlavo.stormcancerdoctor.view.personalcenter.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the shell. */
public class ShellTest extends AppTestBase {

    @Test
    public void tabOtherThanHomeWithoutLoginOpensLogin() throws Exception {
        Activity main = launch().get();
        // Without login the patient tab starts the login screen instead of switching.
        main.findViewById(R.id.main_patient).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tabsSwitchOnceLoggedInAndDoubleBackLeaves() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content_mainactivity);
        assertEquals(4, pager.getCurrentItem()); // login() 从"我的"页签登录，登录后就在该页签
        int[] tabs = {R.id.main_patient, R.id.main_service, R.id.main_followup, R.id.main_my, R.id.main_index};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // tabs[i] shows page i + 1, and the home tab wraps to page 0, so the pages run 1, 2,
            // 3, 4, 0.
            assertEquals((i + 1) % 5, pager.getCurrentItem());
        }
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back keeps the activity open; a second one right after finishes it.
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
