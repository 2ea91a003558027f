/*
 * Application subclass that initialises Universal Image Loader with default settings at startup
 * and keeps a list of activities added through addActivity, so exit can finish them together.
 */
package fenlavo.stormcancerdoctor.util;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

    // 打开的 BaseActivity, 退出时一起关闭
    private List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any ImageLoader display call, such as UILUtils.loadImg, or ImageLoader
        // rejects the request.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有打开的 Activity
     */
    public void exit() {
        // Iterates over a copy so the loop is unaffected if removeActivity changes the list while
        // activities are being finished.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        // Empties the list afterwards so it keeps no references to the finished activities.
        activityList.clear();
    }
}
