/*
 * Dialog whose layout is built in code as a vertical column: the title, optional content, then a
 * row of confirm and cancel buttons. Button clicks are forwarded to the ClickListenerInterface set
 * with setClicklistener. Neither button dismisses the dialog itself, so the listener has to do
 * that.
 */
package fenlavo.stormcancerdoctor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用对话框：标题、内容（可为null）、确认和取消按钮
 */
public class CommonDialog extends Dialog {

    /**
     * 按钮点击事件接口
     */
    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    /**
     * Null until setClicklistener is called. Clicks use whichever listener is current at click
     * time.
     */
    private ClickListenerInterface clickListenerInterface;

    /**
     * @param title       标题
     * @param gravity     标题的对齐方式，Gravity.NO_GRAVITY时居中
     * @param content     内容，null时不显示
     * @param type        对话框类型（未使用）
     * @param confirmText 确认按钮文字
     * @param cancelText  取消按钮文字
     */
    public CommonDialog(Context context, String title, int gravity, String content, int type,
                        String confirmText, String cancelText) {
        super(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels; for example, density 2.0 gives 32 px. The value is used for
        // the outer padding and the gaps between sections.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        // setTextSize with a plain number uses sp, so the title is 18 sp.
        tvTitle.setTextSize(18);
        tvTitle.setGravity(gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : gravity);
        root.addView(tvTitle);
        if (content != null) {
            TextView tvContent = new TextView(context);
            tvContent.setText(content);
            // The top padding separates the content from the title.
            tvContent.setPadding(0, pad, 0, 0);
            root.addView(tvContent);
        }
        LinearLayout buttons = new LinearLayout(context);
        // The top padding separates the button row from whatever is above it.
        buttons.setPadding(0, pad, 0, 0);
        Button btnConfirm = new Button(context);
        btnConfirm.setText(confirmText);
        Button btnCancel = new Button(context);
        btnCancel.setText(cancelText);
        // Width 0 with weight 1 on both buttons makes them split the row evenly, with confirm on
        // the left.
        buttons.addView(btnConfirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any listener is set does nothing.
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.doCancel();
                }
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
