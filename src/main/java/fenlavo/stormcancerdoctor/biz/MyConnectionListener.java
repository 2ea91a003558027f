/*
 * Connection listener for the chat client that shows a short toast on the given activity when the
 * connection drops and does nothing on connect.
 */
package fenlavo.stormcancerdoctor.biz;

import android.app.Activity;

import com.hyphenate.EMConnectionListener;

import fenlavo.stormcancerdoctor.util.ToastUtils;

/**
 * 环信连接状态监听：断开时提示用户
 */
public class MyConnectionListener implements EMConnectionListener {

    /**
     * Used both to switch to the UI thread and as the context for the toast.
     */
    private Activity activity;

    public MyConnectionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected(int error) {
        //回调不在主线程，切到主线程弹出提示
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error code passed in is not used; every disconnect shows the same message.
                ToastUtils.showShort(activity, "聊天服务器连接已断开");
            }
        });
    }
}
