/*
 * Callback for a runtime permission request: onGranted when allowed, onDenied with the name of a
 * refused permission.
 */
package fenlavo.stormcancerdoctor.runtimepermissions;

/**
 * 权限申请结果回调
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
