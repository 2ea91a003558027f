/*
 * Changes the account password. resetPassword reads the old and new passwords, check rejects
 * either one if empty, and the pair is posted with the userMobile value stored in loginPref. A
 * token computed from those three entries is added to the request. A server state of "0" shows the
 * server's message and keeps the screen open; any other state reports success and closes it.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;

public class ResetPasswordActivity extends AppCompatActivity {

    private EditText mEdtoldPassword;
    private EditText mEdtnewPassword;
    private Button mBtnResetPassword;
    private SharedPreferencesUtils loginPref;
    private String oldPassword;
    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mEdtoldPassword = (EditText) findViewById(R.id.edt_oldPassword_ResetPasswordActivity);
        mEdtnewPassword = (EditText) findViewById(R.id.edt_newPassword_ResetPasswordActivity);
        mBtnResetPassword = (Button) findViewById(R.id.btn_reset_ResetPasswordActivity);
    }

    private void initData() {
        // Only prepares loginPref; the mobile is read from it on each submit, so a number saved
        // meanwhile by ResetMobileActivity is picked up without reopening this screen.
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));
    }

    private void initListener() {

        mBtnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void resetPassword() {
        //获取登录凭证
        oldPassword = mEdtoldPassword.getText().toString().trim();
        newPassword = mEdtnewPassword.getText().toString().trim();


        // check has already shown why the input was refused.
        if (check())
            return;

        Map<String,String> params = new HashMap<>();
        params.put("password",oldPassword);
        params.put("newPassword",newPassword);
        // The phone number comes from stored login data, not from this form.
        params.put("mobile",loginPref.getPreferencesStringByKey("userMobile"));

        // Computed before the token entry is added, so it covers only password, newPassword and
        // mobile.
        String token = MD5Utils.getToken(params);
        params.put("token",token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/newPassword",params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("ResetPasswordActivity","网络请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("ResetPasswordActivity",response.toString());
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("state").equals("0")) {
                                ToastUtils.showShort(ResetPasswordActivity.this,jsonObject.getString("message"));
                            }else{
                                ToastUtils.showShort(ResetPasswordActivity.this,"重置密码成功");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns true to block the request. The old password is checked first, so when both fields
     * are empty only its message appears.
     */
    private boolean check() {
        if(TextUtils.isEmpty(oldPassword)){
            ToastUtils.showShort(this,"旧密码不能为空");
            return true;
        }else if(TextUtils.isEmpty(newPassword)){
            ToastUtils.showShort(this,"新密码不能为空");
            return true;
        }
       return false;
    }


    /**
     * This is a layout-style click handler, public and taking a View; it simply closes the screen.
     */
    public void onBack(View v) {
        finish();

    }
}
