/*
 * Builds a bottom-anchored dialog whose content is a white vertical layout: a bar with a cancel
 * label on the left and a confirm label on the right, above a row of number wheels. Subclasses add
 * their wheels with addWheel from their own constructors and implement onSubmit to read the wheels
 * when confirm is tapped. The dialog is built once in the constructor and reused, so show can be
 * called repeatedly and the wheels keep their last values between showings.
 */
package com.zl.pickdatalibrary.pickdata;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zl.pickdatalibrary.pickdata.utils.PickerViewAnimateUtil;

/**
 * 选择器基类：底部弹出的对话框，顶部一栏为“取消”和“确定”，下面横排若干滚轮
 */
public abstract class BasePickerView {
    /**
     * Kept for subclasses, which use it to build their own views.
     */
    protected final Context context;
    private final Dialog dialog;
    /**
     * Root content view of the dialog; show animates it on each showing.
     */
    private final LinearLayout rootView;
    // 滚轮容器
    private final LinearLayout wheelsView;
    private final TextView btnCancel;
    private final TextView btnSubmit;

    public BasePickerView(Context context) {
        this.context = context;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        btnCancel = addButton(bar, "取消");
        // Zero-width spacer with weight 1 takes all spare width, pushing cancel to the left edge
        // and confirm to the right.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        btnSubmit = addButton(bar, "确定");
        wheelsView = new LinearLayout(context);
        rootView.addView(bar);
        rootView.addView(wheelsView);
        // The dialog field is read only when the click runs, after the constructor has finished,
        // so assigning it later in the constructor is fine.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirm hands the current wheel values to the subclass first and closes the dialog
        // afterwards.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Bottom gravity plus full width and wrapped height make the window sit as a sheet along
        // the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView addButton(LinearLayout bar, String text) {
        // Converts 12 dp to pixels; with a density of 2.0 the padding is 24 px on every side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setPadding(pad, pad, pad, pad);
        bar.addView(button);
        return button;
    }

    /**
     * 添加一个取值范围为[min, max]的滚轮
     */
    protected NumberPicker addWheel(int min, int max) {
        NumberPicker wheel = new NumberPicker(context);
        // Blocks focus on the picker's inner text field, so the value changes only by scrolling
        // and no keyboard opens.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        // Zero width with weight 1 splits the row equally; five wheels each get a fifth of the
        // width.
        wheelsView.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * 点击“确定”时回调选中的值
     */
    protected abstract void onSubmit();

    public void show() {
        dialog.show();
        // The enter animation for bottom gravity is chosen by the helper and replayed on every
        // show.
        rootView.startAnimation(AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * 设置是否显示取消键
     */
    public void setCancelVisible(boolean visible) {
        btnCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置滚轮是否循环滚动
     */
    public void setCyclic(boolean cyclic) {
        // Applies only to wheels already added, so call it after the subclass constructor has run.
        for (int i = 0; i < wheelsView.getChildCount(); i++) {
            ((NumberPicker) wheelsView.getChildAt(i)).setWrapSelectorWheel(cyclic);
        }
    }
}
