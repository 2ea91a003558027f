package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshListView (used in layouts by its tag): a ListView that
 * has one header row (the pull-down label, so data rows start at position 1) and one footer row (the pull-up
 * label). Written from this app's callers; not the vendor's code.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = new ListView(context);
        refreshableView.addHeaderView(wrap(context, headerLabel), null, false);
        refreshableView.addFooterView(wrap(context, footerLabel), null, false);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // A hidden label inside a wrapper takes no height in the list.
    private static FrameLayout wrap(Context context, View label) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(label);
        return frame;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        refreshableView.setOnItemLongClickListener(listener);
    }
}
