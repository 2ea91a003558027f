/*
 * Hosts five tab fragments in a pager driven by a bottom RadioGroup and gates every tab except the
 * index behind a login check. Checking a radio button, whether by a tap, by onCreate or by a
 * broadcast from another screen, runs the checked-change listener, which moves the pager and
 * records currentCheckedId. When no doctorId is stored, the listener launches LoginActivity
 * carrying the tapped tab id, closes this activity, and reverts the group to the last shown tab.
 * onCreate checks whatever nextCheckedId extra its intent carries, defaulting to the index tab.
 * The broadcast receiver is registered in initEvent and unregistered in onDestroy.
 */
package fenlavo.stormcancerdoctor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.fragment.MainChatFragment;
import fenlavo.stormcancerdoctor.fragment.MainFollowupFragment;
import fenlavo.stormcancerdoctor.fragment.MainIndexFragment;
import fenlavo.stormcancerdoctor.fragment.MainMyFragment;
import fenlavo.stormcancerdoctor.fragment.MainPatientFragment;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.view.personalcenter.LoginActivity;
import fenlavo.stormcancerdoctor.widget.CommonViewPager;

public class MainActivity extends FragmentActivity {

	/**
	 * Request code for LoginActivity; onActivityResult matches it to decide when to check
	 * nextCheckedId.
	 */
	private static final int RESULTCODE_LOGINACIVITY = 0x65;
	private CommonViewPager mViewpagerContent;
	private RadioGroup mRadioGroup;
	/**
	 * Stays true for 3000 ms after a first back press; a second press in that window finishes the
	 * activity.
	 */
	private boolean isBackPressed;
	MainIndexFragment mMainIndexFragment;
	private List<Fragment> fragmentList = new ArrayList<>();
	private MainChatFragment mChatFragment;
	private MainFollowupFragment mFragFollowup;
	private SharedPreferencesUtils loginPref;
	/**
	 * Maps broadcast actions from other screens to tab switches. mRadioGroup.check runs through
	 * the same listener, so the login gate applies here too. The follow-up plan action also calls
	 * setFrontView(1) on the follow-up fragment after checking its tab.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "NEWFOLLOWUPPLAN_SUBMIT_MAINACTIVITY":
				//成功创建随访计划，就跳转到随访计划界面
				mRadioGroup.check(R.id.main_followup);
				break;
			case "MAININDXFRAGMENT_FOLLOWUPPLAN_MAINACTIVITY":
				//点击的是随访计划，就跳转到随访计划界面
				mRadioGroup.check(R.id.main_followup);
				mFragFollowup.setFrontView(1);
				break;
			case "MAININDXFRAGMENT_CHAT_MAINACTIVITY":
				//点击的是医生服务，就跳转到医生服务界面
				mRadioGroup.check(R.id.main_service);
				break;
			case "MAININDXFRAGMENT_CHATS_MAINACTIVITY":
				mRadioGroup.check(R.id.main_service);
				break;
			case "LOGINACTIVITY_LOGINSUCCESS_MAINACTIVITY":
				mRadioGroup.check(R.id.main_index);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * currentCheckedId is the last tab actually shown and is what the group reverts to when login
	 * is required; nextCheckedId is the tab the user asked for, used after a login result.
	 */
	private int currentCheckedId=R.id.main_index;
	private int nextCheckedId=R.id.main_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// initView must run first because initEvent's receiver and initListener both use
		// mRadioGroup. initListener must also come before the final check, so the starting tab
		// switch goes through the listener.
		initView();
		initEvent();
		initListener();
		//从登录界面来时，跳转到登录前点击的页签
		mRadioGroup.check(getIntent().getIntExtra("nextCheckedId", R.id.main_index));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initEvent.
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED counts, but only the login request code triggers a
		// tab switch.
		if (resultCode!=RESULT_CANCELED) {
			switch (requestCode) {
			case RESULTCODE_LOGINACIVITY:
				//登录返回以后，就跳转到下一个页面，下一个页面由nextCheckedId控制
				mRadioGroup.check(nextCheckedId);
				break;

			default:
				break;
			}
		}
	}

	private void initEvent() {
		// Stores isfirst = true under "isFirst" on every creation; commit writes synchronously.
		SharedPreferences preferences = getSharedPreferences("isFirst", MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("isfirst", true);
		edit.commit();
		//初始化一些数据
		loginPref=new SharedPreferencesUtils(getSharedPreferences("loginPref", MODE_PRIVATE));
		
		//registerReceiver绑定广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("NEWFOLLOWUPPLAN_SUBMIT_MAINACTIVITY");
		mFilter.addAction("MAININDXFRAGMENT_FOLLOWUPPLAN_MAINACTIVITY");
		mFilter.addAction("MAININDXFRAGMENT_MYPATIENT_MAINACTIVITY");
		mFilter.addAction("LOGINACTIVITY_LOGINSUCCESS_MAINACTIVITY");
		mFilter.addAction("MAININDXFRAGMENT_CHAT_MAINACTIVITY");
		mFilter.addAction("MAININDXFRAGMENT_CHATS_MAINACTIVITY");
		mFilter.addAction("MAINPATCHATFRAGMENT_ENTER_MAINACTIVITY");
		registerReceiver(mReceiver, mFilter);
	}

	private void initView() {
		initViewpager();
		mRadioGroup=(RadioGroup) findViewById(R.id.menugroup_mainactivity);
	}
	private void initViewpager() {
		mViewpagerContent= (CommonViewPager) findViewById(R.id.vp_content_mainactivity);
		mViewpagerContent.setIsScrollable(false);
		// A limit of 5 with five pages keeps every fragment alive, so switching tabs does not
		// rebuild them.
		mViewpagerContent.setOffscreenPageLimit(5);
		
		Fragment mFragIndex = new MainIndexFragment();
		Fragment mFragPatient = new MainPatientFragment();
		Fragment mFragService = new MainChatFragment();
		mFragFollowup= new MainFollowupFragment();
		Fragment mFragMy= new MainMyFragment();
		fragmentList.add(mFragIndex);
		fragmentList.add(mFragPatient);
		fragmentList.add(mFragService);
		fragmentList.add(mFragFollowup);
		fragmentList.add(mFragMy);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Adapter positions 0 to 4 follow fragmentList order: index, patient, service, follow-up,
		// my. The setCurrentItem indexes in the listener rely on this order.
		mViewpagerContent.setAdapter(new FragmentPagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}
		});
	}
	
	private void initListener() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// setCurrentItem with false switches pages without animation. Only the index and
				// patient tabs send a refresh broadcast when selected.
				switch (checkedId) {
				case R.id.main_index:
					currentCheckedId=R.id.main_index;
					mViewpagerContent.setCurrentItem(0, false);
					sendBroadcast(new Intent("MAININDXFRAGMENT_REFRESH_MAINACTIVITY"));
					break;
				case R.id.main_patient:
					// Example: with no stored doctorId, tapping patient from the index tab starts
					// LoginActivity with extra patient, finishes this activity, records
					// nextCheckedId = patient, and checks the index tab again, which reruns the
					// index case and its refresh broadcast.
					if (checkIsLogin()) {
						//是已经登录的状态，可以直接调转
						currentCheckedId=R.id.main_patient;
						mViewpagerContent.setCurrentItem(1, false);
						sendBroadcast(new Intent("MAINPATIENTFRAGMENT_REFRESH_MAINACTIVITY"));
					}else {
						//未登录的状态，先设置我要调转的地方nextCheckedId为R.id.main_patient
						 nextCheckedId=R.id.main_patient;
						//然后跳转回上一次点击的地方
						mRadioGroup.check(currentCheckedId);
					}
					break;
				case R.id.main_service:
					if (checkIsLogin()) {
						//是已经登录的状态，可以直接调转
						currentCheckedId=R.id.main_service;
						mViewpagerContent.setCurrentItem(2, false);
					}else {
						//未登录的状态，先设置我要调转的地方nextCheckedId为R.id.main_service
						nextCheckedId=R.id.main_service;
						//然后跳转回上一次点击的地方
						mRadioGroup.check(currentCheckedId);
					}
					break;
				case R.id.main_followup:
					if (checkIsLogin()) {
						//是已经登录的状态，可以直接调转
						currentCheckedId=R.id.main_followup;
						mViewpagerContent.setCurrentItem(3, false);
					}else {
						//未登录的状态，先设置我要调转的地方nextCheckedId为R.id.main_followup
						nextCheckedId=R.id.main_followup;
						//然后跳转回上一次点击的地方
						mRadioGroup.check(currentCheckedId);
					}
					break;
				case R.id.main_my:
					if (checkIsLogin()) {
						//是已经登录的状态，可以直接调转
						currentCheckedId=R.id.main_my;
						mViewpagerContent.setCurrentItem(4, false);
					}else {
						//未登录的状态，先设置我要调转的地方nextCheckedId为R.id.main_my
						nextCheckedId=R.id.main_my;
						//然后跳转回上一次点击的地方
						mRadioGroup.check(currentCheckedId);
					}
					break;
				default:
					break;
				}
			}

		});
	}

	//判断是否已经登录
	private boolean checkIsLogin() {
		// Login is judged only by whether the doctorId key exists, not by its value. Because this
		// runs inside onCheckedChanged, getCheckedRadioButtonId already returns the newly tapped
		// tab.
		if (!loginPref.contains("doctorId")) {
			//没有登录成功
			Intent intent=new Intent(MainActivity.this,LoginActivity.class);
			//点击的页签由登录界面带给登录成功后新开的主界面
			intent.putExtra("nextCheckedId", mRadioGroup.getCheckedRadioButtonId());
			startActivityForResult(intent, RESULTCODE_LOGINACIVITY);
			finish();
			return false;
		}else {
			//登录成功
			return true;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isBackPressed) {
				this.finish();
			} else {
				ToastUtils.showShort(this, "再按一次back键退出");
				isBackPressed = true;
				// The Handler is created on the thread handling the key event, so the flag reset
				// runs there three seconds later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isBackPressed = false;
					}
				}, 3000);
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * 根据手机的字体缩放比例把 px 的值转成 sp
	 */
	public static int px2sp(Context context, float pxValue) {
		// Divides by the font-scaled density and adds 0.5 before truncating, which rounds positive
		// results to the nearest integer: 30 px at scaledDensity 2.0 gives 15.5, which truncates
		// to 15.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}
}
