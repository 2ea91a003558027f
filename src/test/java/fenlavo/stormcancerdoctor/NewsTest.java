/*
 * Exercises the news and warning centers, both paged pull-to-refresh lists whose count includes
 * one header and one footer row, so data rows are count minus 2 and the first item sits at
 * position 1. Opening a row shows its detail, and after going back the list is reloaded with that
 * row marked read. A long press followed by confirming deletes a row, and a second delete of the
 * same row is refused by the server. A refresh that fails still ends its spinner without advancing
 * the page. JPush broadcasts are sent to the app's receiver: registration only logs, a received
 * notification logs its title and message, and an opened one starts the news center in a new task.
 */
package fenlavo.stormcancerdoctor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import cn.jpush.android.api.JPushInterface;
import fenlavo.stormcancerdoctor.view.personalcenter.NewsCenterActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.NewsDetialActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.NewsWarnCenterActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.NewsWarnDetialActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news center, the warnings and a push notification. */
public class NewsTest extends AppTestBase {

    @Test
    public void newsPagedOpenedNoticeReadAfterwardsAndLongPressDeletes() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        main.findViewById(R.id.tv_news_mainIndexFragment).performClick();
        NewsCenterActivity news = next(main);
        PullToRefreshListView ptr = (PullToRefreshListView) news.findViewById(R.id.lv_news_NewsCenterActivity);
        ListView lv = ptr.getRefreshableView();
        // The first page holds 10 notices: a count of 12 minus the header and footer.
        waitFor(() -> lv.getCount() - 2 == 10);
        // Position 1 is the first notice, because position 0 is the header.
        assertEquals("通知1：请及时处理本周的随访任务。", content(lv, 1));
        // The unread mark is the new_center_read view being visible, as unread() checks.
        assertTrue(unread(lv, 1));
        assertFalse(unread(lv, 3));
        ptr.pullUp();
        waitFor(() -> !ptr.isRefreshing());
        // The second page adds 2, so 10 + 2 = 12 rows.
        assertEquals(12, lv.getCount() - 2);

        // 打开通知1，返回后列表（重新从第一页加载）显示为已读
        lv.performItemClick(row(lv, 1), 1, 0);
        NewsDetialActivity detail = next(news);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("通知1：请及时处理本周的随访任务。"));
        withText(detail.getWindow().getDecorView(), "返回").performClick();
        waitFor(() -> !unread(lv, 1));
        // The count is 10 rather than the 12 from before, so the reload replaced the rows instead
        // of appending to them.
        assertEquals(10, lv.getCount() - 2);

        // 长按删除通知2；同一条删了两次，第二次服务器拒绝，只提示失败
        deleteTwice(lv, 2);
        waitFor(() -> ShadowToast.showedToast("删除成功") && ShadowToast.showedToast("获取信息失败")
                && content(lv, 2).startsWith("通知3"));
        assertEquals(10, lv.getCount() - 2);
    }

    @Test
    public void warningsOpenDetailAndLongPressDeletes() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        main.findViewById(R.id.tv_warn_mainIndexFragment).performClick();
        NewsWarnCenterActivity warns = next(main);
        PullToRefreshListView ptr = (PullToRefreshListView) warns.findViewById(R.id.lv_news_NewsCenterActivity);
        ListView lv = ptr.getRefreshableView();
        // All 4 warnings fit on the first page.
        waitFor(() -> lv.getCount() - 2 == 4);
        assertTrue(unread(lv, 1));
        assertFalse(unread(lv, 2));
        ptr.pullUp(); // 第二页为空
        waitFor(() -> !ptr.isRefreshing());

        lv.performItemClick(row(lv, 1), 1, 0);
        NewsWarnDetialActivity detail = next(warns);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("预警：患者张伟疼痛评分升高，请及时处理。"));
        withText(detail.getWindow().getDecorView(), "返回").performClick();
        // The count stays at 4 after the detail is closed, and only the unread mark of row 1
        // changes.
        waitFor(() -> lv.getCount() - 2 == 4 && !unread(lv, 1));

        deleteTwice(lv, 1);
        waitFor(() -> ShadowToast.showedToast("删除成功") && ShadowToast.showedToast("获取信息失败")
                && lv.getCount() - 2 == 3);
        assertTrue(content(lv, 1).startsWith("预警：患者李娜"));
    }

    @Test
    public void newsAndWarningsEndARefreshThatFailsAndAskTheSamePageAgain() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        main.findViewById(R.id.tv_news_mainIndexFragment).performClick();
        NewsCenterActivity news = next(main);
        main.findViewById(R.id.tv_warn_mainIndexFragment).performClick();
        NewsWarnCenterActivity warns = next(main);
        // Both screens use the same list id, lv_news_NewsCenterActivity.
        PullToRefreshListView[] lists = {(PullToRefreshListView) news.findViewById(R.id.lv_news_NewsCenterActivity),
                (PullToRefreshListView) warns.findViewById(R.id.lv_news_NewsCenterActivity)};
        ListView lv = lists[0].getRefreshableView();
        waitFor(() -> lv.getCount() - 2 == 10);
        server.stop(); // 网络断开：下拉、上拉的刷新都要结束
        for (PullToRefreshListView ptr : lists) pullDownAndUp(ptr);
        startServer(); // 网络恢复：再上拉取的仍是第二页
        lists[0].pullUp();
        waitFor(() -> !lists[0].isRefreshing());
        // 12 = 10 + 2, so the failed pull-up did not move past the second page.
        assertEquals(12, lv.getCount() - 2);
    }

    @Test
    public void pushNotificationOpenedOpensNewsCenterAndReceivedIsRead() throws Exception {
        login(true, "13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // Clearing here means the null checks below only see activities started by the pushes.
        shadowOf(app).clearNextStartedActivities();
        push(JPushInterface.ACTION_REGISTRATION_ID, null); // 注册只记日志，不打开界面
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent received = new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "随访提醒")
                .putExtra(JPushInterface.EXTRA_ALERT, "您有新的预约");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, received);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The receiver logs under the tag "MyReceiver", in lines of the form "title : …" and
        // "message : …".
        String log = ShadowLog.getLogsForTag("MyReceiver").toString();
        assertTrue(log.contains("title : 随访提醒") && log.contains("message : 您有新的预约"));

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsCenterActivity.class.getName(), open.getComponent().getClassName());
        // A broadcast receiver has no activity context, so it can only start an activity with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Robolectric records the started intent without launching it, so the test builds the news
        // center from that intent.
        NewsCenterActivity news = org.robolectric.Robolectric.buildActivity(NewsCenterActivity.class, open).setup().get();
        ListView lv = ((PullToRefreshListView) news.findViewById(R.id.lv_news_NewsCenterActivity)).getRefreshableView();
        waitFor(() -> lv.getCount() - 2 == 10);
    }

    /** A JPush broadcast as the system delivers it to the receiver the manifest declares. */
    private void push(String action, Intent extras) {
        String pkg = context().getPackageName();
        // The category and the package are both set to the app's own package, so the broadcast
        // matches this app's receiver and goes to no other app.
        Intent i = (extras == null ? new Intent() : extras).setAction(action).addCategory(pkg).setPackage(pkg);
        context().sendBroadcast(i);
        // Idling the main looper runs the receiver before the caller makes its assertions.
        shadowOf(getMainLooper()).idle();
    }

    /** Long press on the row and confirm, twice over before any answer arrives. */
    private static void deleteTwice(ListView lv, int position) throws Exception {
        // performLongPress is not public on AbsListView, so it is called through reflection, with
        // row id 0.
        Method longPress = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
        longPress.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            longPress.invoke(lv, row(lv, position), position, 0L);
            // getLatestDialog returns the confirmation opened by this round's long press.
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        }
    }

    private static View row(ListView lv, int position) {
        // getChildAt counts only the children currently on screen, so the first visible position
        // is subtracted; a row that has scrolled off returns null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static String content(ListView lv, int position) {
        return ((TextView) row(lv, position).findViewById(R.id.tv_content_newsItem_NewsCenterActivity)).getText().toString();
    }

    private static boolean unread(ListView lv, int position) {
        return row(lv, position).findViewById(R.id.new_center_read).getVisibility() == View.VISIBLE;
    }

}
