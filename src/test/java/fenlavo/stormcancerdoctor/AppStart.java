package fenlavo.stormcancerdoctor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start: runs the app in its host, Robolectric, against the backend stand-in on this machine
 * (port from -Dport, 7070 by default). MainActivity starts from the manifest's launcher entry; the run
 * prints the texts of the screen it shows and saves a PNG of it to target/screen.png.
 * With -Dlogin=mobile:password it first logs that doctor in (-Dvisitor=tel:password a visitor).
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("port", 7070));
        System.setProperty("stormcancer.server", "http://127.0.0.1:" + server.port());
        try {
            String doctor = System.getProperty("login"), visitor = System.getProperty("visitor");
            String[] account = (doctor != null ? doctor : visitor != null ? visitor : "").split(":");
            Activity activity = account.length == 2 ? AppTestBase.login(doctor != null, account[0], account[1])
                    : AppTestBase.launch().get();
            long shown = System.currentTimeMillis() + 2000; // let the server's answers arrive
            AppTestBase.waitFor(() -> System.currentTimeMillis() > shown);
            show(activity);
        } finally {
            server.stop();
        }
    }

    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : AppTestBase.texts(root)) System.out.println(text);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/screen.png");
    }
}
