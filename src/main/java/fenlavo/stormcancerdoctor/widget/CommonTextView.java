/*
 * Plain TextView subclass with the two standard constructors, usable from code and XML, adding no
 * behaviour of its own.
 */
package fenlavo.stormcancerdoctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 通用TextView
 */
public class CommonTextView extends TextView {

    public CommonTextView(Context context) {
        super(context);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
