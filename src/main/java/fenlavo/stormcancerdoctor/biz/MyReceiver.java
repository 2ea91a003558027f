/*
 * Handles JPush broadcasts by their action. Registration is logged, and a custom message is passed
 * to receiveMessage. A received notification has its title, alert and extra strings logged, and an
 * opened notification starts NewsCenterActivity; any other action is logged as unhandled. The
 * NotificationManager is looked up on the first broadcast and cached in a field for later calls.
 */
package fenlavo.stormcancerdoctor.biz;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import fenlavo.stormcancerdoctor.view.personalcenter.NewsCenterActivity;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == nm) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d(TAG,"JPush用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,"接受到推送下来的自定义消息");
			receiveMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,"接受到推送下来的通知");
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG,"用户点击打开了通知");
			Intent i = new Intent(context,NewsCenterActivity.class);  //自定义打开的界面
			// A receiver's context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			Log.d(TAG,"Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 接收到的消息
	 *
	 * @param context
	 * @param bundle
	 */
	private void receiveMessage(Context context, Bundle bundle) {
	}

	/**
	 * 接收到的通知
	 *
	 * @param context
	 * @param bundle
	 */
	private void receivingNotification(Context context, Bundle bundle) {
		// Each value is read as a string and only logged; a missing key gives null, which the log
		// prints as null.
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		Log.d(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		Log.d(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.d(TAG, "extras : " + extras);
	}

	/**
	 * 用户点击打开通知
	 *
	 * @param context
	 * @param bundle
	 */
	private void openNotification(Context context, Bundle bundle) {

	}
}
