/*
 * Runs the home screen's article features against the backend server that AppTestBase starts: the
 * shortcuts, the category tabs, paged article lists, article reading and collecting, and the
 * my-collections list. Every test except the one that opens the detail screen directly logs in as
 * the same doctor. The private helpers reach nested fragments: popular() takes page 0 of the main
 * ViewPager by its pager tag and then its child fragment, tabs() and articles() look inside it,
 * and titles() reads the rows the list adapter renders. Server answers only appear after waitFor
 * runs the main looper, so every check on loaded data follows a waitFor on that data.
 */
package fenlavo.stormcancerdoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.view.ArticleDetialActivity;
import fenlavo.stormcancerdoctor.view.followup.MySurplusPatientDetialActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.MyCollectActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.NewsCenterActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.NewsWarnCenterActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home's shortcuts, article categories and lists, reading and collecting, my collections. */
public class ArticleTest extends AppTestBase {

    /**
     * Each shortcut only records an intent, so the test compares class names instead of building
     * the screens; the two arrays pair up by index.
     */
    @Test
    public void homeShortcutsReachTheirScreensAndTheHomeTabRefreshes() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content_mainactivity);
        int[] screens = {R.id.tv_myPatient_mainIndexFragment, R.id.tv_news_mainIndexFragment, R.id.tv_warn_mainIndexFragment};
        Class<?>[] classes = {MySurplusPatientDetialActivity.class, NewsCenterActivity.class, NewsWarnCenterActivity.class};
        for (int i = 0; i < screens.length; i++) {
            main.findViewById(screens[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent from its own click.
            assertEquals(classes[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.tv_followupPlan_mainIndexFragment).performClick();
        // The pager switch is posted to the main looper, so it must be idled before getCurrentItem
        // reflects the click.
        shadowOf(getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        main.findViewById(R.id.main_index).performClick();
        main.findViewById(R.id.tv_chats_mainIndexFragment).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // 回到首页时 MAININDXFRAGMENT_REFRESH_MAINACTIVITY 让文章分类重新加载
        Fragment popular = popular(main);
        waitFor(() -> tabs(popular).getTabCount() == 4);
        // Keeping the old view lets the later wait tell a rebuilt popular fragment from the first
        // one; waiting on four tabs alone would already hold for the stale tabs.
        View before = popular.getView();
        main.findViewById(R.id.main_index).performClick();
        waitFor(() -> popular.getView() != before && tabs(popular).getTabCount() == 4);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void categoriesArrivingAfterTheHomeIsLeftAreDropped() throws Exception {
        // The login's main screen is left as it is; a second main screen is launched so that its
        // controller can destroy it in the middle of a load.
        login(true, "13800000001", "123456");
        ActivityController<Activity> c = launch();
        Fragment popular = popular(c.get());
        waitFor(() -> tabs(popular).getTabCount() == 4);
        View before = popular.getView();
        c.get().findViewById(R.id.main_patient).performClick();
        c.get().findViewById(R.id.main_index).performClick(); // 分类重新加载
        while (popular.getView() == before) shadowOf(getMainLooper()).runOneTask();
        // This reads the private CLIENT field of OkHttpClientManager, the same way waitFor does,
        // and waits until its dispatcher has no running calls, so the category answer has been
        // posted to the looper but not yet handled.
        java.lang.reflect.Field client = OkHttpClientManager.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        while (((okhttp3.OkHttpClient) client.get(null)).dispatcher().runningCallsCount() > 0) Thread.sleep(20);
        // Because the looper is not idled first, the posted category answer reaches an activity
        // that has already been destroyed.
        c.pause().stop().destroy(); // 分类返回之前就离开了
        // A condition that is always true only drains the looper; the test passes if handling the
        // late answer throws nothing.
        waitFor(() -> true);
    }

    @Test
    public void categoriesAreTabsAndTheirArticlesArePagedByPulling() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        Fragment popular = popular(main);
        TabLayout tabs = tabs(popular);
        waitFor(() -> tabs.getTabCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(Arrays.asList("肿瘤防治", "饮食营养", "康复护理", "用药指导"), names);
        PullToRefreshListView list = articles(popular, 0);
        // The first page has 10 articles, and the server holds 12 in this category.
        waitFor(() -> titles(list).size() == 10);
        list.pullUp();
        waitFor(() -> !list.isRefreshing());
        // Pulling up appends page two after the first ten titles, making 12; pulling up again
        // finds no more pages.
        assertEquals(Arrays.asList("肿瘤防治第11讲", "肿瘤防治第12讲"), titles(list).subList(10, 12));
        list.pullUp(); // 已到最后一页：列表不变
        waitFor(() -> !list.isRefreshing());
        assertEquals(12, titles(list).size());
        // Pulling down reloads from page one and replaces the list, so 12 titles drop back to 10.
        list.pullDown();
        waitFor(() -> !list.isRefreshing());
        assertEquals(10, titles(list).size());
        tabs.getTabAt(1).select();
        PullToRefreshListView second = articles(popular, 1);
        waitFor(() -> titles(second).size() == 2);
        assertEquals(Arrays.asList("饮食营养第13讲", "饮食营养第14讲"), titles(second));
        // Position 0 is the header row (titles starts at index 1), so position 2 is the second
        // article of the first list, not of the tab just selected, and its id is asserted as a2.
        list.getRefreshableView().performItemClick(null, 2, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetialActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("a2", open.getStringExtra("articleId"));
    }

    @Test
    public void failedPullsStopAndReloadsStartAtTheFirstPage() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        PullToRefreshListView list = articles(popular(main), 0);
        waitFor(() -> titles(list).size() == 10);
        main.findViewById(R.id.tv_collect_mainMyFragment).performClick();
        MyCollectActivity mine = next(main);
        PullToRefreshListView collects = (PullToRefreshListView) mine.findViewById(R.id.lv_articles_MyCollectActivity);
        waitFor(() -> titles(collects).size() == 2);
        // The collection list has no second page, so this pull must end without changing the two
        // rows.
        collects.pullUp(); // 没有第二页
        waitFor(() -> !collects.isRefreshing());
        ListView lv = collects.getRefreshableView();
        // The long-click listener is called directly with position 1, the first row after the
        // header; the dialog's negative button removes the row, as the next wait shows.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> titles(collects).equals(Collections.singletonList("饮食营养第13讲")));
        // While the server is down, every pull fails; pullDownAndUp only waits for each refresh to
        // end, so both lists keep their rows.
        server.stop();
        pullDownAndUp(list);
        pullDownAndUp(collects);
        startServer();
        // The failed pull-up must not have advanced the page, so this pull asks for page two again
        // and the list grows from 10 to 12.
        list.pullUp(); // 失败的那一页再请求一次
        waitFor(() -> titles(list).size() == 12);
    }

    @Test
    public void anArticleShowsItsPageAndIsCollectedAndUncollected() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        PullToRefreshListView list = articles(popular(main), 0);
        waitFor(() -> titles(list).size() == 10);
        list.getRefreshableView().performItemClick(null, 2, 0);
        Activity detail = next(main);
        WebView web = (WebView) detail.findViewById(R.id.wb_content_articleDetailActivity);
        ImageView icon = (ImageView) detail.findViewById(R.id.iv_collect_articleDetailActivity);
        // The page loads only after the article info has arrived, so the test waits until a URL
        // has been loaded at all.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:" + server.port() + "/stormcancer/article/a2", shadowOf(web).getLastLoadedUrl());
        // The collect icon starts unfilled, turns to the _pre image after a collect, and returns
        // after an uncollect; iconOf compares resource ids, not bitmaps.
        assertEquals(R.mipmap.nav_btn_shoucang, iconOf(icon));
        icon.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.nav_btn_shoucang_pre, iconOf(icon));
        icon.performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.nav_btn_shoucang, iconOf(icon));
    }

    @Test
    public void anUnknownArticleLoadsNothing() {
        // The detail screen is built directly with an id the server does not know, skipping the
        // list.
        Activity detail = Robolectric.buildActivity(ArticleDetialActivity.class,
                new Intent(context(), ArticleDetialActivity.class).putExtra("articleId", "a999")).setup().get();
        waitFor(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
        // On the failed lookup the WebView must never have been given a URL.
        assertNull(shadowOf((WebView) detail.findViewById(R.id.wb_content_articleDetailActivity)).getLastLoadedUrl());
    }

    @Test
    public void myCollectionsOpenAndLoseWhatIsUncollectedOrLongPressed() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        main.findViewById(R.id.main_my).performClick();
        main.findViewById(R.id.tv_collect_mainMyFragment).performClick();
        MyCollectActivity mine = next(main);
        PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.lv_articles_MyCollectActivity);
        waitFor(() -> titles(list).equals(Arrays.asList("肿瘤防治第1讲", "饮食营养第13讲")));
        // Position 1 is the first collected article, so the detail screen must show it as already
        // collected.
        list.getRefreshableView().performItemClick(null, 1, 0);
        Activity detail = next(mine);
        ImageView icon = (ImageView) detail.findViewById(R.id.iv_collect_articleDetailActivity);
        waitFor(() -> iconOf(icon) == R.mipmap.nav_btn_shoucang_pre);
        icon.performClick();
        waitFor(() -> iconOf(icon) == R.mipmap.nav_btn_shoucang);
        // Back is sent through onKeyDown, and then the detail screen's result code is handed to
        // the collection screen by hand; the next wait expects the uncollected article to be gone
        // after this.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(mine).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        waitFor(() -> titles(list).equals(Collections.singletonList("饮食营养第13讲")));
        ListView lv = list.getRefreshableView();
        // The remaining row is removed with the long-press dialog; the list must end empty and
        // show the uncollect toast.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> titles(list).isEmpty() && "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The tag has the form android:switcher:<pager id>:<position>; the result is null until the
     * pager has created that page.
     */
    private static Fragment page(FragmentManager fm, int pagerId, int position) {
        return fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    /**
     * Page 0 of the main pager is the home fragment; the popular fragment is its child in
     * fl_popular_mainIndexFragment.
     */
    private static Fragment popular(Activity main) {
        Fragment index = page(((FragmentActivity) main).getSupportFragmentManager(), R.id.vp_content_mainactivity, 0);
        return index.getChildFragmentManager().findFragmentById(R.id.fl_popular_mainIndexFragment);
    }

    private static TabLayout tabs(Fragment popular) {
        return (TabLayout) popular.getView().findViewById(R.id.tabLayout_popularFragemt);
    }

    /**
     * Pages of the category pager are created after the tabs arrive, so the method waits for the
     * page to exist before reading its list view.
     */
    private static PullToRefreshListView articles(Fragment popular, int position) {
        waitFor(() -> page(popular.getChildFragmentManager(), R.id.viewpager_popularFragemt, position) != null);
        Fragment f = page(popular.getChildFragmentManager(), R.id.viewpager_popularFragemt, position);
        return (PullToRefreshListView) f.getView().findViewById(R.id.lv_articles_articleListFragment);
    }

    /** The titles of the list's rows (between its header and footer rows). */
    private static List<String> titles(PullToRefreshListView list) {
        // Indices run from 1 to count-2, which skips the header at 0 and the footer at the end; a
        // list with 12 entries gives 10 titles.
        ListView lv = list.getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 1; i < lv.getCount() - 1; i++) {
            // A fresh row is built from the adapter for each index, so titles are read even for
            // rows that are scrolled out of view.
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.tv_title_articlesItem_articlelistfragment)).getText().toString());
        }
        return out;
    }

    /**
     * Robolectric records which resource each drawable was created from, which identifies the icon
     * being shown.
     */
    private static int iconOf(ImageView icon) {
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
