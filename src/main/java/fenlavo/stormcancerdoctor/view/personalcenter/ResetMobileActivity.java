/*
 * Changes the signed-in doctor's phone number, using SMSSDK rather than the app server to send and
 * check the code. Tapping the code button asks SMSSDK to text the number, and tapping reset
 * submits the typed code to SMSSDK. Both answers come back through eventHandler, which forwards
 * them to mHandler, and only a successful code check calls resetMobile to post the new number to
 * the server. On server success the number is written to loginPref under userMobile, the key that
 * SettingActivity displays and ResetPasswordActivity sends. The SDK handler is registered in
 * onCreate and unregistered in onDestroy.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.content.Context;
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
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.widget.CommonCountTimer;

public class ResetMobileActivity extends AppCompatActivity {

    private EditText mEdtPhone;
    private EditText mEdtConfirmCode;
    private TextView mBtnConfirmCode;
    private Button mBtnResetPhone;
    private SharedPreferencesUtils loginPref;
    private String doctorId;
    private String phone;
    private String confirmCode;
    private String code;//验证码
    private EventHandler eventHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_mobile);
        initView();
        initData();
        initListener();
        eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // 转交给Handler处理
                Message m = new Message();
                m.arg1=event;
                m.arg2=result;
                m.obj=data;
                mHandler.sendMessage(m);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering removes this activity's handler from SMSSDK, so events arriving after
        // destruction are not delivered to it.
        SMSSDK.unregisterEventHandler(eventHandler);
    }
    /**
     * Handler() without a Looper binds to the constructing thread's looper. Because the field is
     * built while the activity is created, the toasts and countdown in handleMessage run on that
     * thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event= msg.arg1;
            int result=msg.arg2;
            Object data=msg.obj;
            // RESULT_COMPLETE and RESULT_ERROR are checked separately; results other than these
            // two lead to no action.
            if(result==SMSSDK.RESULT_COMPLETE){//返回结果为Complete
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//校验验证码
                    Toast.makeText(ResetMobileActivity.this,"验证码验证成功",Toast.LENGTH_LONG).show();
                    // Only a code that SMSSDK has accepted reaches resetMobile, which is the only
                    // path to the server request.
                    resetMobile();
                } else if(event==SMSSDK.EVENT_GET_VERIFICATION_CODE) {//请求发送验证码
                    Toast.makeText(ResetMobileActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
                    // The countdown starts only after SMSSDK reports the code was sent, not when
                    // the button is tapped.
                    CommonCountTimer timer = new CommonCountTimer(60000L, 1000L, mBtnConfirmCode, "验证码");
                    timer.setOnFinishListener(new CommonCountTimer.onFinishListener() {
                        @Override
                        public void onFinish() {
                            code = null;
                        }
                    });
                    timer.start();
                } else {

                    ((Throwable)data).printStackTrace();
                }
            }
            if(result==SMSSDK.RESULT_ERROR){//回调带错误

                try{
                    Throwable throwable = (Throwable) data;
                    throwable.printStackTrace();
                    // The error message is parsed as JSON, and a toast appears only when status is
                    // positive and detail is non-empty. A status of 0, or a message that is not
                    // JSON, shows nothing, since every exception here is swallowed.
                    JSONObject object = new JSONObject(throwable.getMessage());

                    String des = object.optString("detail");//错误描述
                    int status = object.optInt("status");//错误代码
                    if (status > 0 && !TextUtils.isEmpty(des)) {
                        Toast.makeText(ResetMobileActivity.this.getApplicationContext(), des, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }catch(Exception e){}
            }
        }
    };



    private void initView() {
        mEdtPhone = (EditText) findViewById(R.id.edt_phone_ResetMobileActivity);
        mEdtConfirmCode = (EditText) findViewById(R.id.edt_comfirmCode_ResetMobileActivity);
        mBtnConfirmCode = (TextView) findViewById(R.id.tv_comfirmCode_ResetMobileActivity);
        mBtnResetPhone = (Button) findViewById(R.id.btn_reset_ResetMobileActivity);
    }
    private void initData() {
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        // Falls back to the stored visitorId entry when no doctorId key is present.
        doctorId = loginPref.getPreferencesStringByKey(loginPref.contains("doctorId") ? "doctorId" : "visitorId");
    }

    private boolean check(){

        return false;
    }
    private void initListener() {
        mBtnConfirmCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        mBtnResetPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = mEdtPhone.getText().toString().trim();
                confirmCode = mEdtConfirmCode.getText().toString().trim();
                if (check()){
                    return;
                }else {
                    // Verification is left to SMSSDK with country code "86"; the outcome returns
                    // to mHandler as EVENT_SUBMIT_VERIFICATION_CODE.
                    SMSSDK.submitVerificationCode("86",phone,confirmCode);
                }

            }
        });
    }

    /**
     * @视图:获取手机验证码
     */
    private void getCode() {
        phone = mEdtPhone.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showShort(this,"请输入手机号码");
        }else{
            // No app-server request is made here. SMSSDK reports success as
            // EVENT_GET_VERIFICATION_CODE, which starts the countdown.
            SMSSDK.getVerificationCode("86",phone);
        }
    }

    /**
     * @功能:重置手机
     */
    private void resetMobile() {
        //获取登录凭证
        phone = mEdtPhone.getText().toString().trim();
        confirmCode = mEdtConfirmCode.getText().toString().trim();

        // Only doctorId and the freshly read mobile are sent, because the code was already checked
        // by SMSSDK.
        Map<String,String> params = new HashMap<>();
        params.put("doctorId",doctorId);
        params.put("mobile",phone);

        String token = MD5Utils.getToken(params);
        params.put("token",token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/riviseMobile",params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("ResetMobileActivity","网络请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("ResetMobileActivity",response.toString());
                            JSONObject jsonObject = new JSONObject(response);
                            // State "0" shows the server's message; any other state counts as
                            // success.
                            if (jsonObject.getString("state").equals("0")) {
                                ToastUtils.showShort(ResetMobileActivity.this,jsonObject.getString("message"));
                            }else{
                                ToastUtils.showShort(ResetMobileActivity.this,"绑定手机成功");
                                Map<Object, Object> map = new HashMap<>();
                                map.put("userMobile", phone);
                                // Persisting userMobile lets SettingActivity show the new number
                                // when it resumes after this activity finishes.
                                loginPref.savePreferences(map);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * This method is public and takes a single View, the form Android needs for a handler named in
     * a layout onClick attribute; nothing in this class calls it.
     */
    public void onBack(View v) {
        finish();
    }
}
