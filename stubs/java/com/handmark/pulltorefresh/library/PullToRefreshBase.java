package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical layout around a scrollable view. A drag
 * down while that view is at its top, or up while it is at its end, calls pullDown() / pullUp() when released;
 * these (public, so tests can use them) show a "正在刷新..." / "正在加载..." label and call the
 * OnRefreshListener2, and the label stays until onRefreshComplete(). Written from this app's callers; not the
 * vendor's code.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean start() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean end() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Labels shown while refreshing from the start / the end; the subclass places them. */
    protected final TextView headerLabel;
    protected final TextView footerLabel;
    protected T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private float downY;
    private int pull; // 1 pulling down, -1 pulling up
    private final int threshold;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerLabel = label(context, "正在刷新...");
        footerLabel = label(context, "正在加载...");
        threshold = 3 * ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private static TextView label(Context context, String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 24, 0, 24);
        t.setVisibility(GONE);
        return t;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerLabel.setVisibility(GONE);
        footerLabel.setVisibility(GONE);
    }

    /** As a pull down at the top: when the mode allows it and no refresh is running. */
    public void pullDown() {
        if (!refreshing && mode.start()) {
            refreshing = true;
            headerLabel.setVisibility(VISIBLE);
            if (onRefreshListener != null) {
                onRefreshListener.onPullDownToRefresh(this);
            }
        }
    }

    /** As a pull up at the end: when the mode allows it and no refresh is running. */
    public void pullUp() {
        if (!refreshing && mode.end()) {
            refreshing = true;
            footerLabel.setVisibility(VISIBLE);
            if (onRefreshListener != null) {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                pull = refreshing ? 0
                        : dy > threshold && mode.start() && !refreshableView.canScrollVertically(-1) ? 1
                        : dy < -threshold && mode.end() && !refreshableView.canScrollVertically(1) ? -1 : 0;
                break;
            case MotionEvent.ACTION_UP:
                if (pull > 0) {
                    pullDown();
                } else if (pull < 0) {
                    pullUp();
                }
                pull = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                pull = 0;
                break;
        }
    }
}
