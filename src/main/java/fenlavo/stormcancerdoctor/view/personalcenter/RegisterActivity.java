/*
 * Registers a doctor account in two steps. getCode asks the server to text a verification code to
 * the typed phone and keeps the returned code in the code field. register then gathers the form,
 * validates it through check and posts the account. The code field is the state the two paths
 * share: the sendSms response sets it, the countdown started by getCode clears it when it
 * finishes, and check compares the typed code against it. Registration therefore only passes after
 * a code request has answered and before its countdown ends.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class RegisterActivity extends AppCompatActivity {

    private EditText mEdtAccount;
    private EditText mEdtConfirmPassword;
    private EditText mEdtPhone;
    private TextView mBtnConfirmCode;
    private EditText mEdtConfirmCode;
    private Button mBtnRegister;
    private EditText mEdtPassword;

    private String account;
    private String password;
    private String confirmPassword;
    private String phone;
    private String confirmCode;
    private String code;//验证码缓存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initView must run before initListener, because initListener attaches click handlers to
        // the widgets that initView looks up.
        initView();
        initListener();
    }


    private void initView() {
        mEdtAccount = (EditText) findViewById(R.id.edt_account_registerActivity);
        mEdtPassword = (EditText) findViewById(R.id.edt_password_registerActivity);
        mEdtConfirmPassword = (EditText) findViewById(R.id.edt_comfirmPassword_registerActivity);
        mEdtPhone = (EditText) findViewById(R.id.edt_phone_registerActivity);
        mEdtConfirmCode = (EditText) findViewById(R.id.edt_comfirmCode_registerActivity);
        mBtnConfirmCode = (TextView) findViewById(R.id.tv_comfirmCode_registerActivity);
        mBtnRegister = (Button) findViewById(R.id.btn_register_registerActivity);
    }
    private void initListener() {
        mBtnConfirmCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * 获取手机验证码
     */
    private void getCode() {
        phone = mEdtPhone.getText().toString().trim();
        // trim turns a whitespace-only number into an empty one, so it also stops here, without
        // starting the countdown or sending a request.
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showShort(this,"请输入手机号码");
        }else{
            CommonCountTimer timer = new CommonCountTimer(60000L, 1000L, mBtnConfirmCode, "验证码");
            timer.setOnFinishListener(new CommonCountTimer.onFinishListener() {
                @Override
                public void onFinish() {
                    // When the countdown finishes the cached code is dropped, so check reports a
                    // mismatch for any typed code until a new one arrives.
                    code = null;
                }
            });
            timer.start();
            Map<String,String> params = new HashMap<>();
            params.put("mobile",phone);

            // The token is computed over the params as they stand, before the token entry itself
            // is added, so it covers only the mobile entry.
            String token = MD5Utils.getToken(params);
            params.put("token",token);
            OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/sendSms",params,
                    new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Log.e("RegisterActivity","网络请求失败");
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Any state other than "0" is treated as success, and the returned
                                // code replaces the cached one. A missing state or code key throws
                                // JSONException, which is only printed, and code is left
                                // unchanged.
                                if (jsonObject.getString("state").equals("0")) {
                                    ToastUtils.showShort(RegisterActivity.this,"提交信息失败");
                                }else{
                                    //成功返回验证码
                                    code = jsonObject.getString("code");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    /**
     * 注册功能
     */
    private void register() {
        //获取登录凭证
        account = mEdtAccount.getText().toString().trim();
        password = mEdtPassword.getText().toString().trim();
        confirmPassword = mEdtConfirmPassword.getText().toString().trim();
        phone = mEdtPhone.getText().toString().trim();
        confirmCode = mEdtConfirmCode.getText().toString().trim();

        // check has already shown a message for the first rule that failed, so returning here
        // needs no further feedback.
        if (check())
            return;

        final Map<String,String> params = new HashMap<>();
        params.put("username",account);
        params.put("password",password);
        params.put("mobile",phone);
        params.put("type","1");

        // Derived from all four entries, including the fixed type value, before the token entry is
        // added.
        String token = MD5Utils.getToken(params);
        params.put("token",token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/doctorRegist",params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("RegisterActivity","网络请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("RegisterActivity",response.toString());
                            JSONObject jsonObject = new JSONObject(response);
                            // On state "0" the server's own message is shown and the screen stays
                            // open for correction; any other state closes it.
                            if (jsonObject.getString("state").equals("0")) {
                                ToastUtils.showShort(RegisterActivity.this,jsonObject.getString("message"));
                            }else{
                                ToastUtils.showShort(RegisterActivity.this,"注册成功");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Returns true when the form must not be submitted. Rules are tested in order and only the
     * first failure is shown; for example, an empty account together with mismatched passwords
     * reports only the account. The last rule also fails when no code is cached, since equals with
     * a null argument returns false. With a cached code "482913", only a typed "482913" passes.
     */
    private boolean check() {
        if(TextUtils.isEmpty(account)){
            ToastUtils.showShort(this,"账号不能为空");
            return true;
        }else if(TextUtils.isEmpty(password)){
            ToastUtils.showShort(this,"密码不能为空");
            return true;
        }else if(!password.equals(confirmPassword)){
            ToastUtils.showShort(this,"确认密码不一致");
            return true;
        }else if (TextUtils.isEmpty(phone)){
            ToastUtils.showShort(this,"联系方式不能为空");
            return true;
        }else if (TextUtils.isEmpty(confirmCode)){
            ToastUtils.showShort(this,"验证码不能为空");
            return true;
        }else if (!confirmCode.equals(code)){
            ToastUtils.showShort(this,"验证码错误");
            return true;
        }
       return false;
    }


}
