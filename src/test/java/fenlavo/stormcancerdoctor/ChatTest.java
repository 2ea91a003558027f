/*
 * Tests the chat features: team doctor lists with paging, calling and chatting with a doctor, the
 * chat tab's conversations, vibration or notification when messages arrive, group creation from
 * picked doctors, permission requests and the toast on a lost connection. Incoming messages are
 * injected through the EMClient singleton's sendMessage (receive()). Because that singleton lives
 * as long as the JVM, resetChat clears its listeners, stores, groups and current user by
 * reflection both before and after each test. The helpers myTeam, row, list, click and send move
 * through the screens, and every wait for server or chat answers goes through waitFor.
 */
package fenlavo.stormcancerdoctor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import fenlavo.stormcancerdoctor.fragment.team.ChatActivitys;
import fenlavo.stormcancerdoctor.view.MainActivity;
import fenlavo.stormcancerdoctor.view.chat.ChatActivity;
import fenlavo.stormcancerdoctor.view.chat.DoctorChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat tab, chatting, received messages, teams and their doctors, groups, connection and permissions. */
public class ChatTest extends AppTestBase {

    /**
     * Covers team paging with and without the server, the empty specialist page, paging the
     * general practitioners, chatting with one of them, and calling once the specialists have
     * loaded.
     */
    @Test
    public void teamsShowTheirDoctorsPagedAndADoctorIsChattedOrCalled() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        main.findViewById(R.id.main_my).performClick();
        main.findViewById(R.id.tv_team_mainMyFragment).performClick();
        PullToRefreshListView teams = (PullToRefreshListView) next(main).findViewById(R.id.lv_my_TreamActivity);
        teams.pullDown(); // 团队列表不分页：下拉、上拉都重读一遍
        waitFor(() -> !teams.isRefreshing() && texts(teams).contains("我的团队：社区随访团队"));
        // The pull-up fails while the server is down, and the test only waits for it to end;
        // startServer then starts a new server on a fresh free port.
        server.stop();
        teams.pullUp();
        waitFor(() -> !teams.isRefreshing());
        startServer();

        Activity doctors = myTeam(main);
        PullToRefreshListView family = (PullToRefreshListView) doctors.findViewById(R.id.lv_doctors_MyDoctorFamilyDoctorFragment);
        // The count includes the header and footer rows, so 2 + 3 means three family doctors.
        waitFor(() -> family.getRefreshableView().getCount() == 2 + 3);
        family.pullUp(); // 已没有第二页
        waitFor(() -> !family.isRefreshing());
        server.stop(); // 断网：专科页取不到团队，全科页刷新失败
        TabLayout tabs = (TabLayout) doctors.findViewById(R.id.tabLayout_MyDoctorActivity);
        tabs.getTabAt(1).select();
        // The intent is captured before the clicks so that assertSame can prove neither click
        // started an activity.
        Intent last = shadowOf(doctors).peekNextStartedActivity();
        doctors.findViewById(R.id.iv_phone1_doctorFamilyDoctorFragment).performClick(); // 还没有主任医师：不崩溃，不拨号
        doctors.findViewById(R.id.iv_chat1_doctorFamilyDoctorFragment).performClick();
        assertSame(last, shadowOf(doctors).peekNextStartedActivity());
        PullToRefreshListView gp = (PullToRefreshListView) doctors.findViewById(R.id.lv_doctors_MyDoctorGeneralPractitionerFragment);
        pullDownAndUp(gp); // 失败的第二页下次再取
        startServer();
        // After the server returns, the retried first page gives ten doctors; both pulls that
        // follow must leave 2 + 12, because the second page is appended once and then there is
        // nothing more.
        waitFor(() -> gp.getRefreshableView().getCount() == 2 + 10);
        for (int i = 0; i < 2; i++) { // 第二页接在后面；再拉已没有更多，列表不变
            gp.pullUp();
            waitFor(() -> !gp.isRefreshing());
            assertEquals(2 + 12, gp.getRefreshableView().getCount());
        }
        // The row is found by the doctor's name, and its own chat icon is clicked, not the one in
        // the header.
        row(gp, "吴海").findViewById(R.id.iv_chat_doctorFamilyDoctorFragment).performClick();
        Activity chat = next(doctors);
        assertEquals(DoctorChatActivity.class, chat.getClass());
        assertEquals("吴海", text(chat, R.id.tv_title_chatActivity));
        send(chat, "请会诊");

        tabs.getTabAt(2).select();
        tabs.getTabAt(0).select(); // 家庭医生页重建：仍从第一页读
        waitFor(() -> list(doctors, R.id.lv_doctors_MyDoctorFamilyDoctorFragment).getCount() == 2 + 3);
        tabs.getTabAt(2).select(); // 专科页重建，这回取到了团队
        waitFor(() -> "陈志强".equals(text(doctors, R.id.tv_doctorName1_doctorFamilyDoctorFragment)));
        // Once the team is known, the specialist list has three entries and the first doctor name
        // is filled in.
        assertEquals(3, ((AdapterView<?>) doctors.findViewById(R.id.lv_myDoctorSpecialist_indexFragment)).getAdapter().getCount());
        doctors.findViewById(R.id.iv_phone1_doctorFamilyDoctorFragment).performClick();
        Intent call = shadowOf(doctors).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses ACTION_CALL with the first specialist's number as a tel: URI.
        assertEquals("tel:13800000003", call.getDataString());
    }

    @Test
    public void chatTabNamesConversationsAndReceivedMessagesRefreshItOrInTheBackgroundNotify() throws Exception {
        // loggedIn is used instead of login so that the main screen's lifecycle can be driven to
        // foreground and background.
        ActivityController<MainActivity> c = loggedIn();
        MainActivity main = c.get();
        myTeam(main); // 选定团队后，会话列表才认得团队医生
        main.findViewById(R.id.main_index).performClick();
        main.findViewById(R.id.tv_myPatient_mainIndexFragment).performClick();
        Activity patients = next(main);
        ListView lv = list(patients, R.id.lv_followupPlans_MyPatientListActivity);
        waitFor(() -> lv.getCount() > 2);
        row(lv, "张伟").findViewById(R.id.tv_chat_MainPatientFragment).performClick();
        send(next(patients), "您好");
        // Restarting and resuming brings the main screen back to the foreground before any
        // messages are received.
        c.pause().stop().restart().resume(); // 回到主界面

        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content_mainactivity);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        receive("d6", "收到"); // 在前台：振动，不通知
        receive("x9", "你是谁"); // 既不是患者也不是团队医生：用默认名字
        // Messages received in the foreground vibrate for 100 ms, and neither posts a notification
        // nor switches the pager.
        assertEquals(100L, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(0, pager.getCurrentItem());
        c.pause().stop();
        // A process entry with this app's pid and IMPORTANCE_CACHED is given to the shadow
        // ActivityManager, so the app finds itself in the background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), android.os.Process.myPid(), null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED; // 系统此时报告的本进程
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        receive("p2", "我有点疼"); // 在后台：通知，并切到会话页
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(2, pager.getCurrentItem());
        c.restart().resume();

        View tab = main.findViewById(R.id.fl_chat);
        // All four conversations must appear with their last messages; allMatch fails if even one
        // text is missing.
        waitFor(() -> Stream.of("吴海", "收到", "张伟", "您好", "patient", "你是谁", "李娜", "我有点疼").allMatch(t -> withText(tab, t) != null));
        // The doctor's avatar URL is stored as the tag of the first ImageView in its row.
        assertEquals("https://203.0.113.10:7070/images/doctor/d6.png", findAll(row(tab, "吴海"), ImageView.class).get(0).getTag());
        row(tab, "张伟").performClick();
        Activity again = next(main);
        assertEquals(ChatActivity.class, again.getClass());
        assertEquals("张伟", text(again, R.id.tv_title_chatActivity));
        // Reopening the conversation must show the message sent earlier in this test.
        assertTrue(texts(again.getWindow().getDecorView()).contains("您好"));
        main.findViewById(R.id.main_index).performClick();
        main.findViewById(R.id.tv_chats_mainIndexFragment).performClick(); // 首页的"会话"入口
        waitFor(() -> pager.getCurrentItem() == 2);
    }

    @Test
    public void groupIsMadeFromPickedDoctorsAndChattedIn() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        Activity doctors = myTeam(main);
        doctors.findViewById(R.id.im_team_group).performClick();
        Activity groups = next(doctors);
        Intent last = shadowOf(groups).peekNextStartedActivity();
        // With an empty name the app only shows a toast, and assertSame confirms that no screen
        // opened.
        groups.findViewById(R.id.btn_new_groupsActivity).performClick();
        assertEquals("请输入群组名称", ShadowToast.getTextOfLatestToast());
        assertSame(last, shadowOf(groups).peekNextStartedActivity());
        ((EditText) groups.findViewById(R.id.edt_name_groupsActivity)).setText("会诊组");
        groups.findViewById(R.id.btn_new_groupsActivity).performClick();
        // The request is kept because its intent must be passed back with receiveResult later.
        ShadowActivity.IntentForResult pickIntent = shadowOf(groups).peekNextStartedActivityForResult();
        Activity pick = next(groups);
        ListView members = (ListView) pick.findViewById(R.id.list1);
        // The waits continue until all sixteen rows of the picker are present before any doctor is
        // picked.
        waitFor(() -> members.getCount() == 3 + 10 + 3);
        click(members, row(members, "李芳"));
        click(members, row(members, "刘敏"));
        withText(pick.getWindow().getDecorView(), "保存").performClick();
        // The picker's result code and result intent are delivered to the groups screen by hand,
        // and that triggers the group creation.
        shadowOf(groups).receiveResult(pickIntent.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        waitFor(() -> "创建群组成功".equals(ShadowToast.getTextOfLatestToast()));
        EMGroup group = EMClient.getInstance().groupManager().getAllGroups().get(0);
        // Only the two picked doctors, with ids d2 and d4, are members of the group.
        assertEquals(Arrays.asList("d2", "d4"), group.getMembers());
        ListView list = (ListView) groups.findViewById(R.id.lv_groups_groupsActivity);
        waitFor(() -> texts(list).contains("会诊组"));
        click(list, row(list, "会诊组"));
        Activity chat = next(groups);
        assertEquals(ChatActivitys.class, chat.getClass());
        assertEquals("会诊组", text(chat, R.id.tv_title_chatActivity));
        send(chat, "大家好");

        // A group message from d4 is injected so that the group's conversation appears in the chat
        // tab.
        EMMessage m = EMMessage.createTxtSendMessage("收到", group.getGroupId());
        m.setChatType(EMMessage.ChatType.GroupChat);
        m.setFrom("d4");
        EMClient.getInstance().chatManager().sendMessage(m);
        main.findViewById(R.id.main_service).performClick();
        View tab = main.findViewById(R.id.fl_chat);
        waitFor(() -> texts(tab).containsAll(Arrays.asList("会诊组", "收到")));
        row(tab, "会诊组").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The class name, the group id and chat type 2 are joined into one string so that a single
        // assert checks all three.
        assertEquals(ChatActivitys.class.getName() + group.getGroupId() + 2,
                open.getComponent().getClassName() + open.getStringExtra("userId") + open.getIntExtra("chatType", 0));
    }

    @Test
    public void chatTabAsksForPermissionsAndTellsOfALostConnection() throws Exception {
        ActivityController<MainActivity> c = loggedIn();
        MainActivity main = c.get();
        // The first main screen must have asked for permissions on start, CALL_PHONE among them.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(0x21, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains("android.permission.CALL_PHONE"));
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        c.pause().stop().restart().resume(); // 都已授予：不再申请
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup(); // 又开了一个主界面
        c.pause().stop().destroy(); // 旧的关掉：它的监听一并解除，新的照常收消息
        receive("p2", "在吗");
        waitFor(() -> withText(again.get().findViewById(R.id.fl_chat), "在吗") != null);

        int shown = ShadowToast.shownToastCount();
        // Each registered connection listener is called from a new thread, and join waits for the
        // callback to finish before waitFor drains the looper.
        for (EMConnectionListener l : this.<List<EMConnectionListener>>field(EMClient.getInstance(), "connectionListeners")) {
            Thread sdk = new Thread(() -> l.onDisconnected(2)); // 环信在自己的线程上回调断开
            sdk.start();
            sdk.join();
        }
        waitFor(() -> "聊天服务器连接已断开".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown + 2, ShadowToast.shownToastCount()); // 启动时的主界面和新开的各提示一次
    }

    /** The chat stand-in lives as long as the JVM: empty it around each test. */
    @Before
    @After
    public void resetChat() throws Exception {
        // Both Maps and Collections are cleared in place, because the singleton keeps its own
        // references to them.
        EMClient c = EMClient.getInstance();
        for (Object v : new Object[]{field(c, "connectionListeners"), field(c.chatManager(), "stores"),
                field(c.chatManager(), "listeners"), field(c.groupManager(), "groups")}) {
            if (v instanceof Map) ((Map<?, ?>) v).clear(); else ((Collection<?>) v).clear();
        }
        // currentUser is set back to null so that the next test begins logged out.
        Field user = EMClient.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(c, null);
    }

    /** As login(), but keeps the controller of the main screen the login opens. */
    private ActivityController<MainActivity> loggedIn() throws Exception {
        // No account type is chosen, so the login screen's default is used; the main screen is
        // then built from the intent the login started, and its controller is kept.
        Activity start = launch().get();
        start.findViewById(R.id.main_my).performClick();
        Activity login = next(start);
        ((TextView) login.findViewById(R.id.edt_account_loginActivity)).setText("13800000001");
        ((TextView) login.findViewById(R.id.edt_password_loginActivity)).setText("123456");
        login.findViewById(R.id.btn_login_loginActivity).performClick();
        waitFor(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /** 我的 → 我的团队 → the first team: its MyDoctorActivity. */
    private static Activity myTeam(Activity main) throws Exception {
        // The team list must show both teams before the first team is opened.
        main.findViewById(R.id.main_my).performClick();
        main.findViewById(R.id.tv_team_mainMyFragment).performClick();
        Activity teams = next(main);
        ListView lv = list(teams, R.id.lv_my_TreamActivity);
        waitFor(() -> texts(lv).containsAll(Arrays.asList("我的团队：肿瘤随访一组", "我的团队：社区随访团队")));
        click(lv, row(lv, "我的团队：肿瘤随访一组"));
        return next(teams);
    }

    /** A message from another user to the logged-in doctor, as the chat stand-in delivers it. */
    private static void receive(String from, String text) {
        // The message goes to the current user and comes from the given id; waitFor with a true
        // condition idles the looper until it has been handled.
        EMMessage m = EMMessage.createTxtSendMessage(text, EMClient.getInstance().getCurrentUser());
        m.setFrom(from);
        EMClient.getInstance().chatManager().sendMessage(m);
        waitFor(() -> true);
    }

    private static void send(Activity chat, String text) {
        // The first EditText in the chat area takes the text, the button labeled 发送 sends it, and
        // the wait ends once the message shows in the chat.
        View root = chat.findViewById(R.id.fl_chat_chatActivity);
        findAll(root, EditText.class).get(0).setText(text);
        withText(root, "发送").performClick();
        waitFor(() -> texts(root).contains(text));
    }

    private static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /**
     * The position comes from the row itself, so header rows are counted the way the list's own
     * listener counts them.
     */
    private static void click(ListView lv, View row) {
        lv.performItemClick(row, lv.getPositionForView(row), 0);
    }


    /** The direct child of the list (or of the chat tab's rows) that shows the text. */
    private static View row(View root, String text) {
        // The search climbs from the matching text view to the child directly under a ListView, or
        // to the view whose parent sits in a ScrollView; the text must be on screen.
        View v = withText(root, text);
        while (!(v.getParent() instanceof ListView) && !(v.getParent().getParent() instanceof ScrollView)) v = (View) v.getParent();
        return v;
    }

    /**
     * getDeclaredField only finds fields of the object's own class, not inherited ones; any
     * reflection failure is rethrown unchecked.
     */
    @SuppressWarnings("unchecked")
    private <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
