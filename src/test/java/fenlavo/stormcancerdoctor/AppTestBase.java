package fenlavo.stormcancerdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against a fresh backend stand-in on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start(0);
        System.setProperty("stormcancer.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity as the manifest names it, started as a user starts the app. */
    @SuppressWarnings("unchecked")
    protected static ActivityController<Activity> launch() throws ClassNotFoundException {
        Context c = RuntimeEnvironment.getApplication();
        Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The activity the given one started last, started as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in from the start as a user does: a tab asks for the login, the login screen sends the account. */
    public static Activity login(boolean doctor, String account, String password) throws Exception {
        Activity main = launch().get();
        main.findViewById(R.id.main_my).performClick();
        Activity login = next(main);
        ((android.widget.RadioButton) login.findViewById(doctor ? R.id.rb_doctor_login : R.id.rb_visitor_login)).setChecked(true);
        ((TextView) login.findViewById(R.id.edt_account_loginActivity)).setText(account);
        ((TextView) login.findViewById(R.id.edt_password_loginActivity)).setText(password);
        login.findViewById(R.id.btn_login_loginActivity).performClick();
        waitFor(login::isFinishing);
        return next(login);
    }

    /** The first view below root, depth first, that shows the text. */
    public static View withText(View root, String text) {
        for (TextView t : findAll(root, TextView.class)) if (text.equals(t.getText().toString())) return t;
        return null;
    }

    /** The views of the class at or below root, depth first. */
    public static <T extends View> List<T> findAll(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(root)) out.add(cls.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(findAll(((ViewGroup) root).getChildAt(i), cls));
        }
        return out;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until the condition holds with no request under way (answers from the server
     * arrive on the main looper; a screen that asks twice must not overwrite what was checked).
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            java.lang.reflect.Field client = OkHttpClientManager.class.getDeclaredField("CLIENT");
            client.setAccessible(true);
            okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
            while (true) {
                shadowOf(getMainLooper()).idle();
                if (dispatcher.runningCallsCount() == 0) {
                    shadowOf(getMainLooper()).idle(); // the last answers
                    if (condition.call()) return;
                }
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Pulls the list down, then up, each time until its refresh has ended. */
    public static void pullDownAndUp(PullToRefreshBase<?> list) {
        list.pullDown();
        waitFor(() -> !list.isRefreshing());
        list.pullUp();
        waitFor(() -> !list.isRefreshing());
    }

    /** The texts of the shown views below root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
