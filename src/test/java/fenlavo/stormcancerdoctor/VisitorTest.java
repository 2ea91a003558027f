/*
 * Runs the visitor side: a visitor account logs in to the follow-up table screen, whose plan list
 * and done list are read through rows(), and the settings change the password and mobile, then log
 * out. Lists are checked by the texts their adapters render, row by row, rather than by what is
 * scrolled into view. The settings test relies on its own changes, since its final login uses the
 * new mobile and password.
 */
package fenlavo.stormcancerdoctor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.smssdk.SMSSDK;
import fenlavo.stormcancerdoctor.view.followup.FollowUpTableActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpVisitorRecordDetialActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpVisitorTableActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.LoginActivity;
import fenlavo.stormcancerdoctor.view.visitor.VisitorSeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The visitor's plans and done follow-ups, and the visitor's settings. */
public class VisitorTest extends AppTestBase {

    @Test
    public void planOpensTheTableAndASavedRecordMovesItToTheDoneList() throws Exception {
        // login with false signs in a visitor; the screen returned holds both lists.
        Activity table = login(false, "13900000001", "123456");
        PullToRefreshListView plans = (PullToRefreshListView) table.findViewById(R.id.lv_followupPlans_FollowUpPlanListFragment);
        PullToRefreshListView done = (PullToRefreshListView) table.findViewById(R.id.lv_followupPlans_FollowUpRecordListFragment);
        // Both lists load 2 rows; the plans come in the order 张伟, 王磊.
        waitFor(() -> rows(plans).size() == 2 && rows(done).size() == 2);
        assertTrue(rows(plans).get(0).contains("姓名：张伟") && rows(plans).get(1).contains("姓名：王磊"));

        // Position 2 is data row 1 after the header, 王磊's plan, with id f15.
        plans.getRefreshableView().performItemClick(null, 2, 0);
        FollowUpTableActivity form = next(table);
        assertEquals("f15", form.getIntent().getStringExtra("followUpPlanId"));
        assertEquals("王磊", ((TextView) form.findViewById(R.id.tv_title_FollowUpTableActivity)).getText().toString());
        form.findViewById(R.id.rb_followupMethod_2_FollowUpTableUpInfoFragment).performClick();
        ((EditText) form.findViewById(R.id.edt_temperature_FollowUpTableUpInfoFragment)).setText("37.1");
        form.findViewById(R.id.rela_70_FollowUpTableKpsInfoFragment).performClick();
        form.findViewById(R.id.btn_submit_FollowUpTableKpsInfoFragment).performClick();
        waitFor(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // Both lists reload: the saved plan leaves the plans list and heads the done list, giving
        // 1 and 3 rows.
        plans.pullDown();
        done.pullDown();
        waitFor(() -> rows(plans).size() == 1 && rows(done).size() == 3);
        assertTrue(rows(plans).get(0).contains("姓名：张伟"));
        assertTrue(rows(done).get(0).contains("姓名：王磊"));
        // The first text of the new done row is its date with seconds; only its shape is checked.
        assertTrue(rows(done).get(0).get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void doneFollowUpShowsItsDateAndOpensItsRecord() throws Exception {
        Activity table = login(false, "13900000001", "123456");
        PullToRefreshListView done = (PullToRefreshListView) table.findViewById(R.id.lv_followupPlans_FollowUpRecordListFragment);
        waitFor(() -> rows(done).size() == 2);
        // Existing records show their date to the minute as their first text.
        assertEquals("2017-06-10 10:30", rows(done).get(0).get(0));
        assertEquals("2017-06-12 11:00", rows(done).get(1).get(0));
        assertTrue(rows(done).get(1).contains("姓名：李娜"));

        // Position 2 opens the second done record, 李娜's, whose detail fills in after its load.
        done.getRefreshableView().performItemClick(null, 2, 0);
        FollowUpVisitorRecordDetialActivity detail = next(table);
        TextView name = (TextView) detail.findViewById(R.id.tv_Name_followupRecordDetialActivity);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("李娜", name.getText().toString());
        assertEquals("2017-06-12 11:00", ((TextView) detail.findViewById(R.id.tv_projectBeginDate_followupRecordDetialActivity)).getText().toString());
        assertEquals("入户随访", ((TextView) detail.findViewById(R.id.tv_followupMethod_followupRecordDetialActivity)).getText().toString());

        PullToRefreshListView plans = (PullToRefreshListView) table.findViewById(R.id.lv_followupPlans_FollowUpPlanListFragment);
        server.stop(); // loads that fail end their spinners
        plans.pullDown();
        done.pullUp();
        // Both spinners must end even though the loads fail.
        waitFor(() -> !plans.isRefreshing() && !done.isRefreshing());
        // Restarts the server on the port it had before.
        server = BackendServer.start(server.port());
    }

    @Test
    public void settingsChangePasswordAndMobileThenExitToLogin() throws Exception {
        Activity table = login(false, "13900000001", "123456");
        table.findViewById(R.id.btn_exit_visitor).performClick();
        VisitorSeting settings = next(table);
        assertEquals("赵随访", ((TextView) settings.findViewById(R.id.tv_userName_VisitorSeting)).getText().toString());

        settings.findViewById(R.id.rela_resetPassword_VisitorSettingActivity).performClick();
        Activity password = next(settings);
        ((EditText) password.findViewById(R.id.edt_oldPassword_ResetPasswordActivity)).setText("000000");
        ((EditText) password.findViewById(R.id.edt_newPassword_ResetPasswordActivity)).setText("654321");
        password.findViewById(R.id.btn_reset_ResetPasswordActivity).performClick();
        // The error toast arrives after a load, so the test waits for it rather than asserting at
        // once.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) password.findViewById(R.id.edt_oldPassword_ResetPasswordActivity)).setText("123456");
        password.findViewById(R.id.btn_reset_ResetPasswordActivity).performClick();
        waitFor(password::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.rela_resetMobile_VisitorSettingActivity).performClick();
        Activity mobile = next(settings);
        EditText code = (EditText) mobile.findViewById(R.id.edt_comfirmCode_ResetMobileActivity);
        ((EditText) mobile.findViewById(R.id.edt_phone_ResetMobileActivity)).setText("13900000009");
        mobile.findViewById(R.id.tv_comfirmCode_ResetMobileActivity).performClick();
        // Appending a digit gives a code longer than the last one sent, so it cannot match.
        code.setText(SMSSDK.getLastCode("13900000009") + "0");
        mobile.findViewById(R.id.btn_reset_ResetMobileActivity).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(SMSSDK.getLastCode("13900000009"));
        mobile.findViewById(R.id.btn_reset_ResetMobileActivity).performClick();
        waitFor(mobile::isFinishing);
        assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.btn_exit_settingVisitorActivity).performClick();
        // Cancel closes the dialog and keeps the settings screen open.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || settings.isFinishing());
        settings.findViewById(R.id.btn_exit_settingVisitorActivity).performClick();
        // Confirm finishes settings and opens the login screen.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class, next(settings).getClass());

        // Logs in with the new mobile and new password, so both changes must have been stored;
        // visitor id v1 shows it is the same account.
        Activity again = login(false, "13900000009", "654321");
        assertEquals(FollowUpVisitorTableActivity.class, again.getClass());
        assertEquals("v1", again.getIntent().getStringExtra("visitorId"));
    }

    /** The texts of the visible views of each data row the list's adapter makes (header and footer left out). */
    private static List<List<String>> rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        List<List<String>> out = new ArrayList<>();
        // Adapter positions 1 to getCount - 2 are the data rows; e.g. a count of 4 gives positions
        // 1 and 2.
        for (int i = 1; i <= lv.getAdapter().getCount() - 2; i++) {
            out.add(visibleTexts(lv.getAdapter().getView(i, null, lv), new ArrayList<String>()));
        }
        return out;
    }

    private static List<String> visibleTexts(View v, List<String> out) {
        // A view that is not visible drops its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Empty texts are skipped, so indexes into a row's list count only shown text.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // Children are visited in order, so texts come depth first in layout order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            visibleTexts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

}
