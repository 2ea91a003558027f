/*
 * Each activity that extends this class registers itself with the shared BaseApplication when
 * created and unregisters when destroyed, and exit() hands off to that same application object.
 */
package fenlavo.stormcancerdoctor.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private BaseApplication baseApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast throws ClassCastException unless the app's Application class is a
        // BaseApplication.
        baseApplication = ((BaseApplication) getApplication());
        baseApplication.addActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        baseApplication.removeActivity(this);
        super.onDestroy();
    }

    public void exit() {
        baseApplication.exit();
    }
}
