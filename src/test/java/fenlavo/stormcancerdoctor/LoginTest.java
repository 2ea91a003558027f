/*
 * Drives the login screen against the test backend and checks where each kind of account lands. A
 * doctor account ends on MainActivity, with its id and mobile saved in the "loginPref" preferences
 * and the same id used as the chat user and the push alias. A visitor account ends on the visitor
 * table, with the visitor id passed as an intent extra. Empty fields are refused with a toast, a
 * wrong password shows the server's message and keeps the screen open, and the eye icon switches
 * the password field's input type back and forth.
 */
package fenlavo.stormcancerdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import fenlavo.stormcancerdoctor.view.MainActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpVisitorTableActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Logging in as a doctor or a visitor, and the password's visibility. */
public class LoginTest extends AppTestBase {

    @Test
    public void doctorLogsIn() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        assertEquals(MainActivity.class, main.getClass());
        // The private "loginPref" file is where the login keeps the doctor id and the mobile
        // number that was typed in.
        SharedPreferences pref = context().getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        assertEquals("d1", pref.getString("doctorId", null));
        assertEquals("13800000001", pref.getString("userMobile", null));
        // The chat user and the push alias are both expected to be the doctor id "d1", not the
        // mobile number.
        assertEquals("d1", EMClient.getInstance().getCurrentUser());
        assertEquals("d1", JPushInterface.getAlias());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldsAreRefused() throws Exception {
        // The screen is built on its own rather than through login(), so the first click reaches
        // the empty-field checks with nothing typed in.
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_loginActivity).performClick();
        // The toast is read with no wait, so the empty-account check has to finish during the
        // click itself, before any request is made.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edt_account_loginActivity)).setText("13800000001");
        login.findViewById(R.id.btn_login_loginActivity).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edt_password_loginActivity)).setText("wrong");
        login.findViewById(R.id.btn_login_loginActivity).performClick();
        // The server's answer comes later, so the test waits until the latest toast is no longer
        // the local "密码不能为空" one.
        waitFor(() -> !"密码不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void visitorLogsInToTheVisitorTable() throws Exception {
        // false selects a visitor login, and the screen it returns is the visitor table, not
        // MainActivity.
        Activity table = login(false, "13900000001", "123456");
        assertEquals(FollowUpVisitorTableActivity.class, table.getClass());
        assertEquals("v1", table.getIntent().getStringExtra("visitorId"));
    }

    @Test
    public void passwordShowsAndHides() {
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = (EditText) login.findViewById(R.id.edt_password_loginActivity);
        login.findViewById(R.id.iv_passwordVisiable_loginActivity).performClick();
        // The first tap sets the visible-password variation on its own, without TYPE_CLASS_TEXT.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        login.findViewById(R.id.iv_passwordVisiable_loginActivity).performClick();
        // The second tap restores the masked type, text class combined with the password
        // variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }
}
