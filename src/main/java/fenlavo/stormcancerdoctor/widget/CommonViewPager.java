/*
 * ViewPager whose swipe gestures can be switched off with setIsScrollable. Page changes made in
 * code still work because only touch handling is gated.
 */
package fenlavo.stormcancerdoctor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的ViewPager
 */
public class CommonViewPager extends ViewPager {
    // 是否可以滑动
    private boolean isScrollable = true;

    public CommonViewPager(Context context) {
        super(context);
    }

    public CommonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, the && short-circuits before super, so no drag starts and the event is
        // not consumed.
        return isScrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves touch events with child views, so their own clicks and scrolling
        // keep working while paging is off.
        return isScrollable && super.onInterceptTouchEvent(ev);
    }
}
