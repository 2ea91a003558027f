/*
 * Static shortcuts that show a short or long toast; they need a thread with a Looper, normally the
 * main thread.
 */
package fenlavo.stormcancerdoctor.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
