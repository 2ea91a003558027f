/*
 * Settings screen that shows the stored phone number, toggles a push preference saved in
 * loginPref, opens the phone and password reset screens, and logs out. The push flag is loaded
 * once in initData, then kept in isReceive and written back on every toggle. The phone number is
 * re-read in onResume so it reflects changes made in ResetMobileActivity. Logging out clears the
 * stored account, logs out of the EMClient chat session and replaces this screen with
 * LoginActivity.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.widget.CommonDialog;

public class SettingActivity extends AppCompatActivity {

    private ImageView mBtnReceiveNews;
    private Button mBtnExit;
    private RelativeLayout mRelaResetPassword;
    private RelativeLayout mRelaResetMobile;
    private TextView mTvMoblie;
    private SharedPreferencesUtils loginPref;
    /**
     * Defaults to on, and stays true when no isPushOpen value has been stored yet.
     */
    private boolean isReceive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // initData must follow initView, because it sets the image of the push toggle that
        // initView looks up.
        initData();
        initListener();
    }

    private void initData() {
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));

        if (!TextUtils.isEmpty(loginPref.getPreferencesStringByKey("isPushOpen"))){
            // Any stored non-empty value other than "open", such as "close", turns the flag off.
            isReceive ="open".equals(loginPref.getPreferencesStringByKey("isPushOpen"))? true :false ;
        }
        if (isReceive){
            mBtnReceiveNews.setImageResource(R.mipmap.on);
        }else{
            mBtnReceiveNews.setImageResource(R.mipmap.off);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The number is read on every resume rather than once, so a number saved by
        // ResetMobileActivity appears on return.
        mTvMoblie.setText(loginPref.getPreferencesStringByKey("userMobile"));
    }

    private void initView() {
        mBtnReceiveNews = (ImageView) findViewById(R.id.iv_receiveNews_SettingActivity);
        mBtnExit = (Button) findViewById(R.id.btn_exit_settingActivity);
        mRelaResetPassword = (RelativeLayout) findViewById(R.id.rela_resetPassword_SettingActivity);
        mRelaResetMobile = (RelativeLayout) findViewById(R.id.rela_resetMobile_SettingActivity);
        mTvMoblie = (TextView) findViewById(R.id.tv_mobile_SettingActivity);
    }

    private void initListener() {
        mBtnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog commonDialog = new CommonDialog(SettingActivity.this, "是否退出", Gravity.NO_GRAVITY
                        , null, 1002,"确认","取消");

                commonDialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        // The local account is cleared first and the chat logout is only started
                        // here; its result comes back through the callback in loginOutChatService,
                        // which only logs.
                        loginPref.clearAccount();
                        loginOutChatService();
                        commonDialog.dismiss();
                        finish();
                        // finish() does not end this method, so LoginActivity is still started
                        // from this activity.
                        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                    }
                    @Override
                    public void doCancel() {
                        commonDialog.dismiss();
                    }
                });
                commonDialog.show();

            }
        });
        mBtnReceiveNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and its on/off image together, so the icon matches isReceive
                // after each tap.
                if (isReceive){
                    mBtnReceiveNews.setImageResource(R.mipmap.off);
                    Toast.makeText(SettingActivity.this,"停止接受消息推送",Toast.LENGTH_SHORT).show();
                    isReceive = false;
                }else{
                    mBtnReceiveNews.setImageResource(R.mipmap.on);
                    Toast.makeText(SettingActivity.this,"接受消息推送",Toast.LENGTH_SHORT).show();
                    isReceive = true;
                }
                Map<Object, Object> map = new HashMap<>();//保存到sp
                // Stored as "open" or "close"; initData reads only "open" as on.
                map.put("isPushOpen", isReceive? "open":"close");
                loginPref.savePreferences(map);
            }
        });
        mRelaResetMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ResetMobileActivity.class);
                startActivity(intent);
            }
        });
        mRelaResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 退出登录时让环信sdk执行退出操作
     */
    private  void loginOutChatService() {
        // Both callbacks only log, so a failed chat logout does not undo the local sign-out
        // already done in doConfirm.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.e("main","下线成功了");
            }

            @Override
            public void onError(int i, String s) {
                Log.e("main","下线失败了！" + s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });

    }

    /**
     * This handler takes a View so a layout can name it as a click target; it only closes the
     * screen.
     */
    public void onBack(View v) {
        finish();

    }
}
