package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for JPush's JPushInterface: the broadcast actions and extras that the app's receiver reads
 * (a test or adb sends such a broadcast to act as a push), and setAlias, which only keeps the alias.
 * Written from this app's callers; not the vendor's code.
 */
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String alias;

    /** Keeps the alias this device is pushed to; the callback (null in the app) is not called. */
    public static void setAlias(Context context, String alias, Object callback) {
        JPushInterface.alias = alias;
        Log.d("JPush", "alias: " + alias);
    }

    /** The last alias set (for tests). */
    public static String getAlias() {
        return alias;
    }
}
