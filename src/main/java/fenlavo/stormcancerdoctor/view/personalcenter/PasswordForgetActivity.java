/*
 * Resets a forgotten password in two steps, using SMSSDK for text-message codes and the app server
 * for the new password. "Get code" asks SMSSDK to send a code to the entered phone under country
 * code 86, and a successful send starts a 60-second countdown on that button. "Reset" checks the
 * phone and password fields, then submits the code to SMSSDK. SMSSDK results reach mHandler
 * through the EventHandler registered in onCreate. Only a successful code check calls
 * resetPassword, which sends the new password and phone to the server and closes the screen when
 * the server accepts them.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.widget.CommonCountTimer;

/**
 * 密码找回
 */
public class PasswordForgetActivity extends AppCompatActivity {

    //声明全局变量
    private EditText mEdtPhone;
    private EditText mEdtConfirmCode;
    private TextView mBtnConfirmCode;
    private Button mBtnResetPassword;
    private EditText mEdtPassword;
    private String code;
    private String password;
    private String phone;
    private String confirmCode;
    /**
     * Registered with SMSSDK in onCreate and unregistered in onDestroy, so SMSSDK results are only
     * delivered while this screen exists.
     */
    private EventHandler ev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forget);
        initView();
        initListener();
        // Packs each SMSSDK result into a Message (event in arg1, result in arg2, payload in obj)
        // and passes it to mHandler, where all the handling happens.
        ev = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message message = new Message();
                message.arg1 = event;
                message.arg2 = result;
                message.obj = data;
                mHandler.sendMessage(message);
            }
        };
        SMSSDK.registerEventHandler(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(ev);
    }

    //短信验证接口的回调函数
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;

            // RESULT_COMPLETE covers both SMSSDK calls made here. A successful code submission
            // goes on to resetPassword; a successful send starts the countdown.
            if (result == SMSSDK.RESULT_COMPLETE) {
                // 短信操作成功
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    Toast.makeText(PasswordForgetActivity.this, "验证码验证成功",
                            Toast.LENGTH_LONG).show();
                    resetPassword();
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Toast.makeText(PasswordForgetActivity.this, "验证码已发送",
                            Toast.LENGTH_LONG).show();
                    // The timer runs 60000 ms in 1000 ms steps on the get-code button; when it
                    // finishes, code is set to null.
                    CommonCountTimer timer = new CommonCountTimer(60000, 1000, mBtnConfirmCode, "验证码");
                    timer.setOnFinishListener(new CommonCountTimer.onFinishListener() {
                        @Override
                        public void onFinish() {
                            code = null;
                        }
                    });
                    timer.start();
                } else {
                    ((Throwable) data).printStackTrace();
                }
            }

            // On RESULT_ERROR, the payload's message is parsed as JSON. A toast appears only when
            // "status" is above 0 and "detail" is not empty. Any parse or cast failure is ignored
            // silently.
            if (result == SMSSDK.RESULT_ERROR) {
                try {
                    Throwable throwable = (Throwable) data;
                    throwable.printStackTrace();
                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");//错误描述
                    int status = object.optInt("status");//错误代码
                    if (status > 0 && !TextUtils.isEmpty(des)) {
                        Toast.makeText(getApplicationContext(), des, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                }
            }
        }

    };

    //组件的初始化工作
    private void initView() {
        mEdtPassword = (EditText) findViewById(R.id.edt_password_PasswordForgetActivity);
        mEdtPhone = (EditText) findViewById(R.id.edt_phone_PasswordForgetActivity);
        mEdtConfirmCode = (EditText) findViewById(R.id.edt_comfirmCode_PasswordForgetActivity);
        mBtnConfirmCode = (TextView) findViewById(R.id.tv_comfirmCode_PasswordForgetActivity);
        mBtnResetPassword = (Button) findViewById(R.id.btn_reset_PasswordForgetActivity);
    }

    /**
     * Neither button checks whether a request is already in flight; each click starts another
     * SMSSDK call.
     */
    private void initListener() {
        //实现监听事件
        mBtnConfirmCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCode();
            }
        });
        //重置密码事件
        mBtnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = mEdtPhone.getText().toString().trim();
                confirmCode = mEdtConfirmCode.getText().toString().trim();
                password = mEdtPassword.getText().toString().trim();
                if (!check()) {
                    // check() returns true when a field is missing, so the code is submitted only
                    // when both phone and new password are filled in.
                    SMSSDK.submitVerificationCode("86", phone, confirmCode);
                }
            }
        });
    }

    //获取验证码
    private void getCode() {
        phone = mEdtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(PasswordForgetActivity.this, "请输入手机号码");

        } else {
            // The same "86" country code is used here and when the code is submitted, so both
            // calls refer to the same number.
            SMSSDK.getVerificationCode("86", phone);
        }
    }

    //重置密码的
    private void resetPassword() {
        // Re-reads the fields when verification succeeds, so the values sent are whatever the
        // inputs hold at that moment.
        password = mEdtPassword.getText().toString().trim();
        phone = mEdtPhone.getText().toString().trim();
        confirmCode = mEdtConfirmCode.getText().toString().trim();
        Map<String, String> params = new HashMap<String, String>();
        params.put("newPassword", password);
        params.put("mobile", phone);
        // The token covers newPassword and mobile only; the SMS code is not sent to this endpoint.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/service/api/forgetPassword", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("PasswordForgetActivity", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    Log.e("PasswordForgetActivity", response.toString());
                    jsonObject = new JSONObject(response);
                    // On state "0" the server's own "message" text is shown and the screen stays
                    // open. Any other state counts as success and closes the screen.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(
                                PasswordForgetActivity.this,
                                jsonObject.getString("message"));
                    } else {
                        ToastUtils.showShort(PasswordForgetActivity.this, "重置密码成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 对获取的数据进行验证
     *
     * @return 验证不通过时返回true
     */
    private boolean check() {
        // The fields are checked in order (phone, then password), and only the first empty one is
        // reported.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(
                    PasswordForgetActivity.this, "手机号不能为空");
            return true;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(
                    PasswordForgetActivity.this, "新密码不能为空");
            return true;
        } else {
            return false;
        }
    }

    //返回键
    public void onBack(View v) {
        // Closes the screen without sending any broadcast.
        finish();
    }
}
