/*
 * Shows a full-screen popup at the bottom of an Activity with an empty area and three text items.
 * The constructor inflates the layout, fills the items from the first three array entries and
 * wires each click to dismissPopupWindowByAction with a code, and show displays it. Dismissal
 * slides the content down and fades the background. Only after the fade ends does the window close
 * and the click listener receive the code.
 */
package fenlavo.stormcancerdoctor.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import fenlavo.stormcancerdoctor.R;

/**
 * 底部弹出popupwindow
 */

public class CommonPopupWindow {
    //弹出窗口
    private PopupWindow popupWindow;
    // 窗口背景视图
    private View popupBackground;
    // 窗口内容视图
    private View popupContent;
    // 各项显示的文字
    private String[] itemArr;
    // Activity
    private Activity activity;
    // 最上面一项
    private TextView popupItemEnpity;
    // 顶部项
    private TextView popupItemOne;
    // 中间项
    private TextView popupItemTwo;
    // 底部项
    private TextView popupItemThree;
    /**
     * 事件监听接口
     */
    public interface ClickListenerInterface {
        /**
         * Receives 0 for a tap on the empty area and 1 to 3 for the first, second and third item.
         */
        void doAction(int action);
    }

    /**
     * 按钮点击调用接口
     */
    private ClickListenerInterface clickListenerInterface;

    public void show() {
        // The first child of the Activity's content frame serves as the parent view, while
        // Gravity.BOTTOM with zero offsets sets the position.
        View rootView = ((ViewGroup) activity.getWindow()
                .getDecorView().findViewById(android.R.id.content))
                .getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public CommonPopupWindow(Activity activity, String[] itemArr) {
        this.activity = activity;
        this.itemArr = itemArr;
        LayoutInflater inflater = activity.getLayoutInflater();
        View menuView = inflater.inflate(R.layout.layout_common_popup, null);
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupBackground = menuView.findViewById(R.id.popup_background);
        popupContent = menuView.findViewById(R.id.popup_content);
        popupItemEnpity = (TextView) menuView.findViewById(R.id.popup_tv_empty);
        popupItemOne = (TextView) menuView.findViewById(R.id.popup_item_one);
        popupItemTwo = (TextView) menuView.findViewById(R.id.popup_item_two);
        popupItemThree = (TextView) menuView.findViewById(R.id.popup_item_three);
        // itemArr needs at least three entries; any extra ones are ignored.
        popupItemOne.setText(this.itemArr[0]);
        popupItemTwo.setText(this.itemArr[1]);
        popupItemThree.setText(this.itemArr[2]);
        // 设置按钮监听
        popupItemEnpity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty area is reported as action 0.
                dismissPopupWindowByAction(0);
            }
        });
        popupItemOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindowByAction(1);
            }
        });
        popupItemTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindowByAction(2);
            }
        });
        popupItemThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindowByAction(3);
            }
        });
    }

    /**
     * Both animators run for 300 ms side by side. The listener sits on the background fade only,
     * so dismissal and the callback happen when that fade ends.
     */
    protected void dismissPopupWindowByAction(final int i) {
        popupBackground.clearAnimation();
        // 隐藏popupWindow
        ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(popupContent,
                "translationY", 0f, popupContent.getHeight());
        contentAnimator.setDuration(300);
        ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(popupBackground,
                "alpha", 1.0f, 0.0f);
        bgAnimator.setDuration(300);
        bgAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            // Alpha is reset to 1 before dismissing, so the reused background view is opaque the
            // next time show is called.
            @Override
            public void onAnimationEnd(Animator arg0) {
                // Animation结束，Dismiss PopupWindow
                popupBackground.setAlpha(1.0f);
                popupWindow.dismiss();
                // This runs after dismiss, so the listener sees the popup closed. setClicklistener
                // must have been called before any tap, since there is no null check.
                clickListenerInterface.doAction(i);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        contentAnimator.start();
        bgAnimator.start();
    }
}
