package fenlavo.stormcancerdoctor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

import fenlavo.stormcancerdoctor.view.followup.FollowUpPlanDetial4DoctorActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpPlanDetial4PatientActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpPlanDetial4SystemActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpRecordDetialActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpTableActivity;
import fenlavo.stormcancerdoctor.view.visitor.VisitorListAcivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Arrangements, plans to follow up and assigning a visitor, the follow-up table, records. */
@Config(qualifiers = "h2000dp") // a tall screen shows whole lists and forms
public class FollowUpTest extends AppTestBase {

    @Test
    public void arrangementsOpenTheDetailOfTheirTypeAndPassOrders() throws Exception {
        Activity main = followUpTab(0);
        PullToRefreshListView list = list(main, R.id.lv_followupPlans_FollowUpAppointFragment);
        waitFor(() -> rows(list) == 10);
        server.stop(); // a next page that fails ends its spinner and is asked again
        list.pullUp();
        waitFor(() -> !list.isRefreshing());
        server = BackendServer.start(server.port());
        list.pullUp();
        waitFor(() -> rows(list) == 12);
        // 系统生成 f1: accept, tapped twice by mistake; the server refuses the second
        Activity system = open(main, list, 0, FollowUpPlanDetial4SystemActivity.class, "张伟");
        assertTrue(texts(system.findViewById(android.R.id.content)).contains(" 预约中 "));
        system.findViewById(R.id.btn_accept_followupPlanDetialActivity).performClick();
        system.findViewById(R.id.btn_accept_followupPlanDetialActivity).performClick();
        waitFor(() -> ShadowToast.showedToast("获取信息失败") && ShadowToast.showedToast("操作成功"));
        returnTo(main, system);
        waitFor(() -> texts(list).get(0).equals("2017-08-03 09:00"));
        // f4 now shows in the row f3 (with remarks and a doctor) showed before
        assertEquals(List.of("2017-08-05 09:00", " 系统生成 ", "姓名：刘洋", "联系方式：13700000004", "详细地址：杭州市西湖区文三路40号"), texts(row(list, 2)));
        // 医生预约 f2: view only
        Activity doctor = open(main, list, 0, FollowUpPlanDetial4DoctorActivity.class, "李娜");
        assertTrue(texts(doctor.findViewById(android.R.id.content)).contains(" 医生预约 "));
        // 患者预约 f3: accept by phone
        Activity patient = open(main, list, 1, FollowUpPlanDetial4PatientActivity.class, "王磊");
        assertEquals("疼痛加重，希望上门随访", text(patient, R.id.tv_reason_followupPlanDetialActivity));
        assertEquals(2, ((ListView) patient.findViewById(R.id.lv_drugTherapieList_FollowUpPlanDetialActivity)).getCount());
        patient.findViewById(R.id.rg_follow_up_plan_patient_mode_household).performClick(); // "电话"
        pass(main, patient, patient.findViewById(R.id.btn_accept_followupPlanDetialActivity));
        waitFor(() -> !texts(list).contains("2017-08-04 09:00"));
        // 系统生成 f4: refuse with a reason; 患者预约 f6: refuse in the dialog
        Activity system2 = open(main, list, 1, FollowUpPlanDetial4SystemActivity.class, "刘洋");
        ((EditText) system2.findViewById(R.id.edt_refuseResson_followupPlanDetialActivity)).setText("患者住院");
        pass(main, system2, system2.findViewById(R.id.btn_refuse_followupPlanDetialActivity));
        waitFor(() -> rows(list) == 9);
        Activity patient2 = open(main, list, 2, FollowUpPlanDetial4PatientActivity.class, "杨帆");
        patient2.findViewById(R.id.btn_other_followupPlanDetialActivity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_refuseResson_followupPlanDetialActivity)).setText("时间冲突");
        pass(main, patient2, dialog.findViewById(R.id.btn_refuse_followupPlanDetialActivity));
        waitFor(() -> rows(list) == 8);
        // the accepted ones are now plans to follow up, the refused ones are not
        tab(main, R.id.tabLayout_followupFragemt, R.id.viewpager_followupFragemt, 1);
        PullToRefreshListView plans = list(main, R.id.lv_followupPlans_FollowUpPlanListFragment);
        plans.pullDown();
        waitFor(() -> rows(plans) == 6); // 4 before
        assertTrue(texts(plans).containsAll(List.of("2017-08-02 09:00", "2017-08-04 09:00")));
    }

    @Test
    public void planIsAssignedToAVisitorAndOpensTheTable() throws Exception {
        Activity main = followUpTab(1);
        PullToRefreshListView plans = list(main, R.id.lv_followupPlans_FollowUpPlanListFragment);
        waitFor(() -> rows(plans) == 4);
        server.stop(); // a reload that fails ends its spinner
        plans.pullDown();
        waitFor(() -> !plans.isRefreshing());
        server = BackendServer.start(server.port());
        plans.pullUp(); // an empty second page; the reload after back starts again from the first
        waitFor(() -> !plans.isRefreshing());
        assertEquals("赵随访", visitorButton(plans, 0).getText().toString());
        assertEquals("分配给随访员", visitorButton(plans, 1).getText().toString());
        visitorButton(plans, 1).performClick();
        Activity visitors = next(main);
        assertEquals(VisitorListAcivity.class, visitors.getClass());
        PullToRefreshListView list = list(visitors, R.id.lv_visitor_list);
        waitFor(() -> rows(list) == 3);
        list.pullDown(); // the visitors are asked again
        waitFor(() -> !list.isRefreshing() && rows(list) == 3);
        click(list, 1); // 取消 first: nothing is sent
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
        click(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_refuse_followupPlanDetialActivity).performClick();
        waitFor(() -> ShadowToast.showedToast("分配成功"));
        withText(visitors.findViewById(android.R.id.content), "返回").performClick();
        waitFor(() -> rows(plans) == 4 && "钱随访".equals(visitorButton(plans, 1).getText().toString()));
        Activity table = open(main, plans, 1, FollowUpTableActivity.class, null);
        assertEquals("f14", table.getIntent().getStringExtra("followUpPlanId"));
        assertEquals("李娜", text(table, R.id.tv_title_FollowUpTableActivity));
    }

    @Test
    public void tableIsFilledAndSubmittedFromTheKpsTab() throws Exception {
        Activity main = followUpTab(1);
        PullToRefreshListView plans = list(main, R.id.lv_followupPlans_FollowUpPlanListFragment);
        waitFor(() -> rows(plans) == 4);
        Activity table = open(main, plans, 1, FollowUpTableActivity.class, null);
        // basic info: the plan's patient, in sections that open and close
        waitFor(() -> "李娜".equals(text(table, R.id.tv_name_followuptablebasicinfofragment)));
        View section = table.findViewById(R.id.lila_basicinfo_followuptablebasicinfofragment);
        table.findViewById(R.id.rela_basicinfo_followuptablebasicinfofragment).performClick();
        waitFor(() -> texts(section).containsAll(List.of("女", "离异")));
        table.findViewById(R.id.rela_basicinfo_followuptablebasicinfofragment).performClick();
        assertFalse(section.isShown());
        table.findViewById(R.id.rela_otherinfo_followuptablebasicinfofragment).performClick();
        assertEquals("", text(table, R.id.tv_cancleFollowUpReason_followuptablebasicinfofragment)); // 李娜 has no cancel reason (not read from the treatment code)
        // the form: way, a symptom, temperature, three drug rows of which the last is removed
        tab(table, R.id.tabLayout_FollowUpTableActivity, R.id.viewpager_FollowUpTableActivity, 1);
        table.findViewById(R.id.rb_followupMethod_2_FollowUpTableUpInfoFragment).performClick();
        table.findViewById(R.id.cb_followupSymptom_3_FollowUpTableUpInfoFragment).performClick();
        ((EditText) table.findViewById(R.id.edt_temperature_FollowUpTableUpInfoFragment)).setText("37.2");
        ListView drugs = (ListView) table.findViewById(R.id.lv_drugTherapieList_FollowUpTableUpInfoFragment);
        drug(drugs, 0, "吗啡缓释片", 0, 2);
        drug(drugs, 1, "塞来昔布", 0, 3);
        drug(drugs, 2, "布洛芬", 1, 2); // the middle row removed: the rows below move up
        assertEquals(List.of("吗啡缓释片", "10", "布洛芬", "10"), texts(drugs));
        // KPS: the pick shows its level and colour; submit tapped twice by mistake saves one record
        tab(table, R.id.tabLayout_FollowUpTableActivity, R.id.viewpager_FollowUpTableActivity, 2);
        View kps60 = table.findViewById(R.id.rela_60_FollowUpTableKpsInfoFragment);
        kps60.performClick();
        assertEquals("60", text(table, R.id.tv_kps_FollowUpTableKpsInfoFragment));
        assertEquals("黄标", text(table, R.id.tv_level_FollowUpTableKpsInfoFragment));
        assertEquals(ContextCompat.getColor(table, R.color.patient_yellow), ((ColorDrawable) kps60.getBackground()).getColor());
        table.findViewById(R.id.btn_submit_FollowUpTableKpsInfoFragment).performClick();
        table.findViewById(R.id.btn_submit_FollowUpTableKpsInfoFragment).performClick();
        waitFor(() -> ShadowToast.showedToast("提交成功") && ShadowToast.showedToast("提交信息失败"));
        assertTrue(table.isFinishing());
        // the plan leaves the to-do list; the record shows under records with what was filled in
        plans.pullDown();
        waitFor(() -> rows(plans) == 3);
        tab(main, R.id.tabLayout_followupFragemt, R.id.viewpager_followupFragemt, 2);
        PullToRefreshListView records = list(main, R.id.lv_followupPlans_FollowUpRecordListFragment);
        records.pullDown();
        waitFor(() -> rows(records) == 5);
        Activity record = open(main, records, 4, FollowUpRecordDetialActivity.class, "李娜");
        assertRecord(record, "入户随访", "60", "发冷发热，", "", "");
        assertEquals("体温(T) °C：37.2", text(record, R.id.tv_temperature_followupRecordDetialActivity));
        assertEquals(List.of("吗啡缓释片", "10", "布洛芬", "10"), texts(record.findViewById(R.id.lv_drugTherapieList_followupRecordDetialActivity)));
    }

    @Test
    public void tableLeftBeforeTheSaveAnswersKeepsTheAppRunning() throws Exception {
        Activity main = followUpTab(1);
        PullToRefreshListView plans = list(main, R.id.lv_followupPlans_FollowUpPlanListFragment);
        waitFor(() -> rows(plans) == 4);
        click(plans, 1);
        ActivityController<FollowUpTableActivity> table = Robolectric.buildActivity(FollowUpTableActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        table.get().findViewById(R.id.rela_70_FollowUpTableKpsInfoFragment).performClick();
        table.get().findViewById(R.id.btn_submit_FollowUpTableKpsInfoFragment).performClick();
        shadowOf(getMainLooper()).idle(); // the save is sent; the user leaves before its answer
        table.pause().stop().destroy();
        waitFor(() -> true);
        plans.pullDown();
        waitFor(() -> rows(plans) == 3);
    }

    @Test
    public void recordsShowTheirCodesAsWords() throws Exception {
        Activity main = followUpTab(2);
        PullToRefreshListView records = list(main, R.id.lv_followupPlans_FollowUpRecordListFragment);
        waitFor(() -> rows(records) == 4);
        assertTrue(texts(records).contains("拒绝理由：患者外出"));
        Activity record = open(main, records, 2, FollowUpRecordDetialActivity.class, "陈静");
        assertRecord(record, "电话随访", "40", "无症状，发冷发热，", "戒烟戒酒,清淡饮食,", "死亡");
        server.stop(); // a next page that fails ends its spinner
        records.pullUp();
        waitFor(() -> !records.isRefreshing());
        server = BackendServer.start(server.port());
        records.pullUp(); // an empty second page
        waitFor(() -> !records.isRefreshing());
        tab(main, R.id.tabLayout_followupFragemt, R.id.viewpager_followupFragemt, 0);
        tab(main, R.id.tabLayout_followupFragemt, R.id.viewpager_followupFragemt, 2); // the page is made again
        waitFor(() -> rows(list(main, R.id.lv_followupPlans_FollowUpRecordListFragment)) == 4);
    }

    private static void assertRecord(Activity record, String... words) {
        int[] ids = {R.id.tv_followupMethod_followupRecordDetialActivity, R.id.tv_kps_followupRecordDetialActivity,
                R.id.tv_symptomsSyndromes_followupRecordDetialActivity, R.id.tv_lifestyleCounselling_followupRecordDetialActivity,
                R.id.tv_stopReasons_followupRecordDetialActivity};
        for (int i = 0; i < ids.length; i++) assertEquals(words[i], text(record, ids[i]));
    }

    /** Doctor d1 logged in from the start, on a page of the follow-up tab. */
    private static Activity followUpTab(int page) throws Exception {
        Activity main = login(true, "13800000001", "123456");
        main.findViewById(R.id.main_followup).performClick();
        tab(main, R.id.tabLayout_followupFragemt, R.id.viewpager_followupFragemt, page);
        return main;
    }

    /** Clicks a tab; its page scrolls in over the next frames. */
    private static void tab(Activity activity, int tabs, int pager, int index) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(tabs)).getChildAt(0)).getChildAt(index).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager vp = (ViewPager) activity.findViewById(pager);
        vp.computeScroll();
        vp.computeScroll();
        waitFor(() -> true);
    }

    private static PullToRefreshListView list(Activity activity, int id) {
        return (PullToRefreshListView) activity.findViewById(id);
    }

    private static int rows(PullToRefreshListView list) {
        return list.getRefreshableView().getCount() - 2;
    }

    /** The shown view of a data row (0-based); the list's header row takes position 0. */
    private static View row(PullToRefreshListView list, int row) {
        return list.getRefreshableView().getChildAt(row + 1 - list.getRefreshableView().getFirstVisiblePosition());
    }

    private static void click(PullToRefreshListView list, int row) {
        list.getRefreshableView().performItemClick(row(list, row), row + 1, 0);
    }

    /** Clicks a data row and starts the screen it opens; waits for the patient's name when given. */
    private static Activity open(Activity from, PullToRefreshListView list, int row, Class<?> screen, String name) throws Exception {
        click(list, row);
        Activity next = next(from);
        assertEquals(screen, next.getClass());
        if (name != null) waitFor(() -> texts(next.findViewById(android.R.id.content)).contains(name));
        return next;
    }

    /** Clicks a detail's button, waits for the detail to close and hands its result back as Android does. */
    private static void pass(Activity main, Activity detail, View button) {
        button.performClick();
        waitFor(detail::isFinishing);
        returnTo(main, detail);
    }

    private static void returnTo(Activity main, Activity finished) {
        shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }


    private static TextView visitorButton(PullToRefreshListView plans, int row) {
        return (TextView) row(plans, row).findViewById(R.id.btn_visitor_followUpPlan);
    }

    /** Types a drug into a row, then taps the +/- of row tap and waits for the rows to number rowsAfter. */
    private static void drug(ListView drugs, int row, String name, int tap, int rowsAfter) {
        ((EditText) drugs.getChildAt(row).findViewById(R.id.edt_drugName_item_addappointActivity)).setText(name);
        ((EditText) drugs.getChildAt(row).findViewById(R.id.edt_drugDose_item_addappointActivity)).setText("10");
        drugs.getChildAt(tap).findViewById(R.id.iv_add_drugtherapy_addappointactivity).performClick();
        waitFor(() -> drugs.getChildCount() == rowsAfter);
    }

}
