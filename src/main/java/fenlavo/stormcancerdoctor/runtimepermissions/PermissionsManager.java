/*
 * Lazily created single instance that gathers every permission declared in the app's manifest that
 * is not yet granted and requests them together. When none are missing, the callback's onGranted
 * runs at once; otherwise the system dialog is shown, and the result goes to the activity's own
 * permission-result handling with this class's request code.
 */
package fenlavo.stormcancerdoctor.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：申请清单中声明而尚未授予的权限
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 0x21;
    /**
     * Created on first use; getInstance is synchronized so two threads cannot create two.
     */
    private static PermissionsManager instance;

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        try {
            // GET_PERMISSIONS is needed to fill requestedPermissions with the manifest's declared
            // list.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // An app that declares no permissions has a null array here and is treated as having
            // nothing missing.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (missing.isEmpty()) {
            action.onGranted();
        } else {
            // The callback is not called on this path; the outcome reaches the activity with this
            // request code.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }
}
