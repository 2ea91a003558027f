/*
 * Runs a countdown that turns a TextView into a disabled timer showing the whole seconds left,
 * then restores it. Each tick disables the view and shows the seconds. On finish it re-enables the
 * view, shows the end text and calls the finish listener. Call setColor before starting to switch
 * text colors between the two states.
 */
package fenlavo.stormcancerdoctor.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

//定义一个类继承CountDownTimer

public class CommonCountTimer extends CountDownTimer {

    /**
     * 121000 ms; the extra second makes the first tick, just after start, show 120s rather than
     * 119s.
     */
    public static final int TIME_COUNT = 1000 * 60 * 2 + 1000;// 2分钟+1秒
    // 控件
    private TextView btn;
    // 是否更改了按钮样式
    private boolean hasSetColor;
    // 正常时的字体颜色
    private int normalColor;
    // 计时时的字体颜色
    private int timingColor;
    //结束时的文字
    private String endText;

    private onFinishListener onFinishListener;

    public CommonCountTimer(final long millisInFuture, final long countDownInterval, TextView button, final String endText) {

        super(millisInFuture, countDownInterval);
        this.btn = button;
        this.endText = endText;
    }

    /**
     * 设置正常时间和计时时间的字体颜色
     */
    public void setColor(int normal, int timing) {
        this.normalColor = normal;
        this.timingColor = timing;
        hasSetColor = true;
    }

    @Override
    public void onFinish() {//计时结束
        if (hasSetColor) {
            btn.setTextColor(normalColor);
        }
        btn.setText(endText);//重新给Button设置文字
        btn.setEnabled(true);//设置可点击
        // There is no null check here, so setOnFinishListener must be called before the countdown
        // ends.
        onFinishListener.onFinish();
    }

    @Override
    public void onTick(long millisUntilFinished) {//正在计时

        if (hasSetColor) {
            btn.setTextColor(timingColor);
        }
        btn.setEnabled(false);
        // Integer division floors, so 120999 ms left shows "120s".
        btn.setText(millisUntilFinished / 1000 + "s");
    }

    /**
     * 倒计时完成时监听接口
     */
    public interface onFinishListener {
        void onFinish();
    }

    /**
     * 设置监听方法
     */
    public void setOnFinishListener(onFinishListener l) {
        this.onFinishListener = l;
    }
}
