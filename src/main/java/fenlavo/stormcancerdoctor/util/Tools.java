/*
 * Reports whether this app's process is currently below foreground importance, by scanning
 * ActivityManager's list of running processes.
 */
package fenlavo.stormcancerdoctor.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Tools {

    /**
     * 应用是否在后台(本进程不是前台进程)
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process named exactly after the package is checked, so other processes
                // of the app are ignored.
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Returns false, which reads as foreground, when the list is null or no process matches
        // the package name.
        return false;
    }
}
