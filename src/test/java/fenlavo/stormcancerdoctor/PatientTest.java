/*
 * Drives the doctor side's patient screens under Robolectric: the patient tab's paged, searchable
 * list, the home tab's two "my patients" lists, a patient's detail tabs, the follow-up plan form,
 * appointments and starting a follow-up. Each test logs in, clicks real views, waits with waitFor
 * until loads land, then asserts on rows built straight from the list adapters. The row helpers
 * treat every pull-to-refresh list as having one header and one footer row, so data row i is
 * adapter position i + 1. The fields main and mine are set by login and myPatients and read by the
 * steps after those calls.
 */
package fenlavo.stormcancerdoctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import fenlavo.stormcancerdoctor.view.chat.DoctorChatActivity;
import fenlavo.stormcancerdoctor.view.followup.AddAppointActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpRecordDetialActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpTableActivity;
import fenlavo.stormcancerdoctor.view.followup.MyPatientDetialActivity;
import fenlavo.stormcancerdoctor.view.followup.MySurplusPatientDetialActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The patient tab, my patients, patient detail, follow-up project, new appointment, follow up now. */
public class PatientTest extends AppTestBase {

    /**
     * Id of the name text in a patient row; the patient tab and both my-patient lists use this row
     * layout, so text(..., NAME) and level work on all of them.
     */
    private static final int NAME = R.id.tv_patientName_MainPatientFragment;
    /**
     * Main screen of the latest login; set by the tests and by myPatients, and read later, e.g.
     * for the view pager after an appointment.
     */
    private Activity main;
    /**
     * The my-patients screen; list(mine, 0) is all patients and list(mine, 1) those without
     * follow-up.
     */
    private FragmentActivity mine;

    @Test
    public void patientTabPagesSearchesAndAdds() throws Exception {
        main = login(true, "13800000001", "123456");
        main.findViewById(R.id.main_patient).performClick();
        ListView lv = list(main.findViewById(R.id.lv_followupPlans_MainPatientFragment));
        // The first page holds 10 patients; count leaves out the header and footer rows.
        waitFor(() -> count(lv) == 10);
        assertEquals("张伟", text(lv, 0, NAME));
        assertEquals("已添加", text(lv, 0, R.id.btn_addMyPatient_MainPatient));
        // getCreatedFromResId gives the resource the row's level background was made from, so row
        // 0 must carry the yellow marker.
        assertEquals(R.mipmap.mark_yellow, shadowOf(row(lv, 0).findViewById(R.id.line_level_MainPatientFragment)
                .getBackground()).getCreatedFromResId());
        pullUp(lv);
        // The second page adds 2 rows, making 12, so data row 11 is the last one and is not yet
        // added.
        waitFor(() -> count(lv) == 12);
        assertEquals("添加", text(lv, 11, R.id.btn_addMyPatient_MainPatient));
        // Row 0 already shows 已添加, so pressing its button only gives the already-added toast.
        row(lv, 0).findViewById(R.id.btn_addMyPatient_MainPatient).performClick();
        assertEquals("该患者已经添加过", ShadowToast.getTextOfLatestToast());
        row(lv, 11).findViewById(R.id.btn_addMyPatient_MainPatient).performClick();
        // 添加成功后列表从第1页重新加载；搜到的孙悦显示“已添加”
        waitFor(() -> count(lv) == 10);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        ((TextView) main.findViewById(R.id.edt_search_MainPatientFragment)).setText("孙悦");
        waitFor(() -> count(lv) == 1);
        assertEquals("已添加", text(lv, 0, R.id.btn_addMyPatient_MainPatient));
        // Position 1 is data row 0, past the header; the started detail screen must carry that
        // patient's id.
        lv.performItemClick(row(lv, 0), 1, 0);
        assertEquals("p12", started(main, MyPatientDetialActivity.class).getStringExtra("patientId"));
    }

    @Test
    public void patientTabReloadsPageOneKeepsSearchAndEndsFailedPulls() throws Exception {
        login(true, "13800000001", "123456");
        ActivityController<Activity> app = launch();
        main = app.get();
        main.findViewById(R.id.main_patient).performClick();
        ListView lv = list(main.findViewById(R.id.lv_followupPlans_MainPatientFragment));
        waitFor(() -> count(lv) == 10);
        // 网络失败时下拉、上拉都结束刷新，失败的一页下次重取
        failedPulls(lv);
        pullUp(lv);
        waitFor(() -> count(lv) == 12);
        // 复用的行：无分级的徐强不沿用上一行的黄色标记
        assertEquals(R.color.btn_green_noraml, level(lv.getAdapter().getView(11, row(lv, 0), lv)));
        // 切回患者标签的刷新从第1页重新加载
        main.findViewById(R.id.main_index).performClick();
        main.findViewById(R.id.main_patient).performClick();
        waitFor(() -> count(lv) == 10);
        // 搜索结果不分页：上拉不追加未过滤的下一页
        ((TextView) main.findViewById(R.id.edt_search_MainPatientFragment)).setText("徐");
        waitFor(() -> count(lv) == 1);
        pullUp(lv);
        // An always-true wait; the assertion after it checks that the pull up appended nothing to
        // the single search hit.
        waitFor(() -> true);
        assertEquals(1, count(lv));
        // 点“随访”后离开，回复到达时不再打开随访表
        row(lv, 0).findViewById(R.id.tv_followup_MainPatientFragment).performClick();
        // Tearing the activity down right after the click lets the reply arrive on a destroyed
        // screen; there is no assertion after the wait, so the test fails only if handling that
        // reply throws.
        app.pause().stop().destroy();
        waitFor(() -> true);
    }

    @Test
    public void familyDoctorSeesNoAddButton() throws Exception {
        main = login(true, "13800000002", "123456");
        main.findViewById(R.id.main_patient).performClick();
        ListView lv = list(main.findViewById(R.id.lv_followupPlans_MainPatientFragment));
        waitFor(() -> count(lv) == 10);
        // This account's rows hide the add button entirely rather than disabling it.
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btn_addMyPatient_MainPatient).getVisibility());
    }

    @Test
    public void myPatientsAndThoseWithoutFollowUp() throws Exception {
        // idle is the second fragment's list, the patients without follow-up, which holds 5 rows.
        ListView all = myPatients(), idle = list(mine, 1);
        waitFor(() -> count(idle) == 5);
        pullUp(all);
        // Page two adds one patient, so data row 10 is the eleventh and last.
        waitFor(() -> count(all) == 11);
        assertEquals("徐强", text(all, 10, NAME));
        // 未随访病人翻页仍取未随访的患者（第2页为空），不混入全部患者
        pullUp(idle);
        // The count stays at 5, so the wait is on the refresh ending rather than on a row count.
        waitFor(() -> !((PullToRefreshListView) idle.getParent()).isRefreshing());
        assertEquals(5, count(idle));
        assertEquals("黄丽", text(idle, 0, NAME));
        ((TextView) mine.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.edt_search_MyPatientListActivity)).setText("李");
        waitFor(() -> count(all) == 1);
        assertEquals("李娜", text(all, 0, NAME));
    }

    @Test
    public void myPatientListsKeepSearchAndEndFailedPulls() throws Exception {
        main = login(true, "13800000001", "123456");
        main.findViewById(R.id.tv_myPatient_mainIndexFragment).performClick();
        // Builds the screen from the started intent and keeps its controller so the test can
        // pause, stop and destroy it later; setup runs it up to resumed.
        ActivityController<MySurplusPatientDetialActivity> screen = Robolectric.buildActivity(
                MySurplusPatientDetialActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        mine = screen.get();
        ListView all = list(mine, 0), idle = list(mine, 1);
        waitFor(() -> count(all) == 10 && count(idle) == 5);
        // 搜索结果不分页：上拉不追加未过滤的下一页；下拉回到第1页
        ((TextView) mine.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.edt_search_MyPatientListActivity)).setText("李");
        waitFor(() -> count(all) == 1);
        pullUp(all);
        waitFor(() -> true);
        assertEquals(1, count(all));
        ((PullToRefreshListView) all.getParent()).pullDown();
        waitFor(() -> count(all) == 10);
        // 网络失败时两个列表的下拉、上拉都结束刷新，失败的一页下次重取
        failedPulls(idle);
        failedPulls(all);
        pullUp(all);
        waitFor(() -> count(all) == 11);
        // 复用的行：无分级的徐强不沿用上一行的标记
        assertEquals(R.color.btn_green_noraml, level(all.getAdapter().getView(11, row(all, 0), all)));
        // Position 5 is data row 4, the last of the 5 idle patients.
        assertEquals(R.color.btn_green_noraml, level(idle.getAdapter().getView(5, row(idle, 0), idle)));
        // 点“随访”后离开，回复到达时不再打开随访表
        row(all, 0).findViewById(R.id.tv_followup_MainPatientFragment).performClick();
        row(idle, 0).findViewById(R.id.tv_followup_MainPatientFragment).performClick();
        screen.pause().stop().destroy();
        waitFor(() -> true);
    }

    @Test
    public void patientDetailShowsInfoRecordsAndDoctors() throws Exception {
        ListView all = myPatients();
        all.performItemClick(row(all, 0), 1, 0);
        FragmentActivity detail = next(mine);
        assertEquals("张伟", ((TextView) detail.findViewById(R.id.tv_patientName_MyPatientDetialActivity)).getText());
        TextView serial = (TextView) detail.findViewById(R.id.tv_serialNumber_MyPatientDetialBasicInfoFragment);
        // The serial number appears only after its load, so the test waits for non-empty text.
        waitFor(() -> serial.getText().length() > 0);
        assertEquals("HZ2017001", serial.getText().toString());
        // 张伟没有取消随访原因：不按“目前治疗”编码显示
        assertEquals("", text(detail, R.id.tv_cancleFollowUpReason_MyPatientDetialBasicInfoFragment));
        View basic = detail.findViewById(R.id.lila_basicinfo_MyPatientDetialBasicInfoFragment);
        // The basic info block starts collapsed, and clicking its header row shows it.
        assertEquals(View.GONE, basic.getVisibility());
        detail.findViewById(R.id.rela_basicinfo_MyPatientDetialBasicInfoFragment).performClick();
        assertEquals(View.VISIBLE, basic.getVisibility());
        // Fragment 1 is the follow-up records tab with 2 records; position 2 opens the second, r5.
        ListView records = list(detail, 1);
        waitFor(() -> count(records) == 2);
        records.performItemClick(row(records, 1), 2, 0);
        assertEquals("r5", started(detail, FollowUpRecordDetialActivity.class).getStringExtra("followUpRecordId"));
        ((android.support.design.widget.TabLayout) detail.findViewById(R.id.tabLayout_MyPatientDetialActivity)).getTabAt(2).select();
        ListView doctors = list(detail, 2);
        waitFor(() -> count(doctors) == 5);
        assertEquals("专科医生", text(doctors, 0, R.id.tv_doctorPost_doctorFamilyDoctorFragment));
        assertEquals("健康管理师", text(doctors, 4, R.id.tv_doctorPost_doctorFamilyDoctorFragment));
        row(doctors, 2).findViewById(R.id.iv_chat_doctorFamilyDoctorFragment).performClick();
        assertEquals("d1", started(detail, DoctorChatActivity.class).getStringExtra("doctorId"));
        row(doctors, 2).findViewById(R.id.iv_phone_doctorFamilyDoctorFragment).performClick();
        // The phone icon starts an ACTION_CALL intent whose tel: URI holds the doctor's number.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }

    @Test
    public void patientDetailListsFinishTheirRefresh() throws Exception {
        ListView all = myPatients();
        all.performItemClick(row(all, 0), 1, 0);
        FragmentActivity detail = next(mine);
        ListView records = list(detail, 1);
        waitFor(() -> count(records) == 2);
        ((android.support.design.widget.TabLayout) detail.findViewById(R.id.tabLayout_MyPatientDetialActivity)).getTabAt(2).select();
        ListView doctors = list(detail, 2);
        waitFor(() -> count(doctors) == 5);
        // 医生列表下拉重新加载第1页、上拉取第2页（空），刷新结束且不重复
        PullToRefreshListView pd = (PullToRefreshListView) doctors.getParent(), pr = (PullToRefreshListView) records.getParent();
        pd.pullDown();
        waitFor(() -> !pd.isRefreshing());
        pd.pullUp();
        waitFor(() -> !pd.isRefreshing());
        // Page two is empty, so the 5 doctors stay and row 0 is unchanged after the reload.
        assertEquals(5, count(doctors));
        assertEquals("专科医生", text(doctors, 0, R.id.tv_doctorPost_doctorFamilyDoctorFragment));
        // 断网时随访记录下拉、上拉：刷新结束，已有记录保留
        server.stop();
        pr.pullDown();
        waitFor(() -> !pr.isRefreshing());
        pr.pullUp();
        waitFor(() -> !pr.isRefreshing());
        assertEquals(2, count(records));
    }

    @Test
    public void followUpProjectIsSavedAndSavedAgain() throws Exception {
        ListView all = myPatients();
        // 李娜尚无随访计划：先漏选套餐、漏填出院时间
        row(all, 1).findViewById(R.id.tv_project_MainPatientFragment).performClick();
        Activity plan = next(mine);
        ListView combos = (ListView) plan.findViewById(R.id.lv_choicePlan_planActivity);
        // This list has no header or footer, so getCount is compared directly; the filled plan
        // name shows the patient data has loaded.
        waitFor(() -> combos.getCount() == 3 && ((TextView) plan.findViewById(R.id.tv_plan_name)).length() > 0);
        assertEquals("离异", ((TextView) plan.findViewById(R.id.tv_plan_marriage)).getText().toString());
        // Each submit checks one missing field in turn: first the combo, then the discharge time.
        plan.findViewById(R.id.btn_plan_submit).performClick();
        assertEquals("请选中计划套餐", ShadowToast.getTextOfLatestToast());
        // Position 2 is the third combo.
        combos.performItemClick(combos.getAdapter().getView(2, null, combos), 2, 0);
        plan.findViewById(R.id.btn_plan_submit).performClick();
        assertEquals("出院时间不能为空", ShadowToast.getTextOfLatestToast());
        plan.findViewById(R.id.btn_plan_time1).performClick();
        // The five wheels are year, month, day, hour and minute, giving 2017-03-05 08:30.
        pick(2017, 3, 5, 8, 30);
        assertEquals("2017-03-05 08:30", ((TextView) plan.findViewById(R.id.ed_plan_dischargeTime)).getText().toString());
        plan.findViewById(R.id.btn_plan_submit).performClick();
        waitFor(plan::isFinishing);
        // 重新打开：保存的套餐和时间回显，直接再次保存
        row(all, 1).findViewById(R.id.tv_project_MainPatientFragment).performClick();
        Activity again = next(mine);
        TextView leave = (TextView) again.findViewById(R.id.ed_plan_dischargeTime);
        waitFor(() -> leave.length() > 0);
        assertEquals("2017-03-05 08:30", leave.getText().toString());
        // Submitting unchanged must succeed with the saved combo and time.
        again.findViewById(R.id.btn_plan_submit).performClick();
        waitFor(again::isFinishing);
    }

    @Test
    public void newAppointmentSwitchesToFollowUpTab() throws Exception {
        row(myPatients(), 6).findViewById(R.id.tv_appoint_MainPatientFragment).performClick();
        Activity appoint = next(mine);
        TextView phone = (TextView) appoint.findViewById(R.id.edt_phone_NewFollowUpPlanActivity);
        assertEquals("13700000007", phone.getText().toString());
        // Clearing the phone, then refilling it, triggers the two validation toasts in order.
        phone.setText("");
        appoint.findViewById(R.id.btn_submit_NewFollowUpPlanActivity).performClick();
        assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
        phone.setText("13700000077");
        appoint.findViewById(R.id.btn_submit_NewFollowUpPlanActivity).performClick();
        assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
        appoint.findViewById(R.id.btn_projectBeginDate_NewFollowUpPlanActivity).performClick();
        pick(2017, 9, 1, 9, 0);
        appoint.findViewById(R.id.btn_submit_NewFollowUpPlanActivity).performClick();
        waitFor(appoint::isFinishing);
        // After the save the main pager shows page 3, the follow-up tab.
        assertEquals(3, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_content_mainactivity)).getCurrentItem());
        ListView arrange = list(main.findViewById(R.id.lv_followupPlans_FollowUpAppointFragment));
        pullUp(arrange);
        // Pulling up loads the next page: 10 rows plus 3, with the new appointment last at data
        // row 12.
        waitFor(() -> count(arrange) == 13);
        assertEquals("2017-09-01 09:00", text(arrange, 12, R.id.tv_projectBeginDate_followupPlanItem_followupAppointFragment));
        assertEquals("姓名：黄丽", text(arrange, 12, R.id.tv_name_followupPlanItem_followupAppointFragment));
    }

    @Test
    public void addAppointmentIsStoredForThePatientItIsOpenedFor() throws Exception {
        main = login(true, "13800000001", "123456");
        // Opened directly with a patient id extra rather than from a list row.
        Activity appoint = Robolectric.buildActivity(AddAppointActivity.class,
                new Intent(main, AddAppointActivity.class).putExtra("patientId", "p7")).setup().get();
        ((TextView) appoint.findViewById(R.id.edt_patientName_addappointActivity)).setText("黄丽");
        ((TextView) appoint.findViewById(R.id.edt_phone_addappointActivity)).setText("13700000007");
        ((TextView) appoint.findViewById(R.id.edt_address_addappointActivity)).setText("杭州市西湖区文三路70号");
        appoint.findViewById(R.id.btn_projectBeginDate_addappointActivity).performClick();
        pick(2017, 9, 2, 10, 0);
        appoint.findViewById(R.id.btn_submit_addappointActivity).performClick();
        waitFor(appoint::isFinishing);
        main.findViewById(R.id.main_followup).performClick();
        ListView arrange = list(main.findViewById(R.id.lv_followupPlans_FollowUpAppointFragment));
        waitFor(() -> count(arrange) == 10);
        pullUp(arrange);
        waitFor(() -> count(arrange) == 13);
        assertEquals("姓名：黄丽", text(arrange, 12, R.id.tv_name_followupPlanItem_followupAppointFragment));
    }

    @Test
    public void followUpNowOpensTheTableForTheNewPlan() throws Exception {
        row(myPatients(), 7).findViewById(R.id.tv_followup_MainPatientFragment).performClick();
        // The table is built from the captured intent, since reading a started intent under
        // Robolectric does not launch it.
        Activity table = Robolectric.buildActivity(FollowUpTableActivity.class, started(mine, FollowUpTableActivity.class)).setup().get();
        assertEquals("赵敏", ((TextView) table.findViewById(R.id.tv_title_FollowUpTableActivity)).getText());
        TextView serial = (TextView) table.findViewById(R.id.tv_serialNumber_followuptablebasicinfofragment);
        waitFor(() -> serial.length() > 0);
        assertEquals("HZ2017008", serial.getText().toString());
    }

    /** From the start: log in, the home tab's "my patients"; its list once the first page is in. */
    private ListView myPatients() throws Exception {
        main = login(true, "13800000001", "123456");
        main.findViewById(R.id.tv_myPatient_mainIndexFragment).performClick();
        // Sets main and mine, so callers can reach both screens afterwards.
        mine = next(main);
        ListView all = list(mine, 0);
        waitFor(() -> count(all) == 10);
        return all;
    }

    /** The next activity started, past the permission request of the chat tab; it must be of the given class. */
    private static Intent started(Activity from, Class<?> cls) {
        // A one-element array lets the lambda store the intent, since it may only capture
        // effectively final locals.
        Intent[] i = new Intent[1];
        // Each call takes the next recorded intent; intents without a component, such as the
        // permission request, are dropped and the wait polls again.
        waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null && i[0].getComponent() != null);
        assertEquals(cls.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /** The list of the i-th fragment of a pager screen. */
    private static ListView list(FragmentActivity a, int i) {
        // Fragments come in the manager's order; the first PullToRefreshListView in the fragment's
        // view is used.
        Fragment f = a.getSupportFragmentManager().getFragments().get(i);
        return list(findAll(f.getView(), PullToRefreshListView.class).get(0));
    }

    private static ListView list(View v) {
        // The inner ListView; its parent is the wrapper, which pullUp and failedPulls reach
        // through getParent.
        return ((PullToRefreshListView) v).getRefreshableView();
    }

    /** Data rows, without the header and footer rows. */
    private static int count(ListView lv) {
        // Example: a getCount of 12 means 10 patients.
        return lv.getCount() - 2;
    }

    private static View row(ListView lv, int i) {
        // Asks the adapter for a fresh view at i + 1, past the header; this is not the view on
        // screen.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    private static String text(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }

    private static void pullUp(ListView lv) {
        ((PullToRefreshListView) lv.getParent()).pullUp();
    }

    /** With the server down a pull down and a pull up each end; the server is then up again. */
    private void failedPulls(ListView lv) {
        // Stopping first makes both loads fail; restarting afterwards lets the test's later loads
        // succeed.
        server.stop();
        pullDownAndUp((PullToRefreshListView) lv.getParent());
        startServer();
    }

    /** The resource the row's level marker was made from. */
    private static int level(View row) {
        // Returns a resource id, e.g. R.color.btn_green_noraml for a patient with no level.
        return shadowOf(row.findViewById(R.id.line_level_MainPatientFragment).getBackground()).getCreatedFromResId();
    }

    /** Sets the wheels of the picker dialog shown last and presses "确定". */
    private static void pick(int... values) {
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = findAll(decor, NumberPicker.class);
        // Values go to the wheels in their view order; more values than wheels throws.
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        withText(decor, "确定").performClick();
    }
}
