/*
 * A settings screen for a visitor, with a title showing the name passed as the "visitorName"
 * intent extra. Two rows open the reset-password and reset-mobile screens. The exit button asks
 * for confirmation and then swaps this screen for the login screen. initView runs before
 * initLisetener because the listeners attach to the views it looks up.
 */
package fenlavo.stormcancerdoctor.view.visitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.util.BaseActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.LoginActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.ResetMobileActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.ResetPasswordActivity;
import fenlavo.stormcancerdoctor.widget.CommonDialog;

public class VisitorSeting extends BaseActivity {
	private RelativeLayout rlResetPassword;
	private RelativeLayout rlBindPhone;
	private Button btnExcit;
	private TextView mVisitorName;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_seting);
		initView();
		initLisetener();
	}
	private void initLisetener() {
		rlResetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VisitorSeting.this, ResetPasswordActivity.class);
				startActivity(intent);
			}
		});
		rlBindPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VisitorSeting.this, ResetMobileActivity.class);
				startActivity(intent);
			}
		});
		btnExcit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final CommonDialog commonDialog = new CommonDialog(VisitorSeting.this, "是否退出", Gravity.NO_GRAVITY, null, 1002, "确认","取消" );
				commonDialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						// finish() does not end this method, so the login screen is still started.
						// This settings screen will not stay behind it on the back stack.
						VisitorSeting.this.finish();
						Intent intent = new Intent(VisitorSeting.this, LoginActivity.class);
						startActivity(intent);
					}
					@Override
					public void doCancel() {
						// Only cancel dismisses the dialog explicitly; confirm leaves it to the
						// activity finishing.
						commonDialog.dismiss();
					}
				});
				commonDialog.show();
			}
		});
	}
	private void initView() {
		rlResetPassword = (RelativeLayout) findViewById(R.id.rela_resetPassword_VisitorSettingActivity);
		rlBindPhone = (RelativeLayout) findViewById(R.id.rela_resetMobile_VisitorSettingActivity);
		btnExcit = (Button) findViewById(R.id.btn_exit_settingVisitorActivity);
		mVisitorName = (TextView) findViewById(R.id.tv_userName_VisitorSeting);
			// If the extra is missing, getStringExtra returns null and the name shows as empty.
			mVisitorName.setText(getIntent().getStringExtra("visitorName"));
	}
	/**
	 * Unlike the visitor list screen, going back here sends no broadcast.
	 */
	public void onBack(View v) {
		finish();
	}
}
