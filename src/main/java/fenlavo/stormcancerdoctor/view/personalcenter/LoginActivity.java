/*
 * Signs in either a doctor or a visitor, depending on which radio button is checked, by posting
 * the trimmed account and password with an MD5Utils token. A doctor login stores the profile in
 * the "loginPref" preferences, signs in to the Hyphenate chat server with the doctor id and the
 * same password, and sets the JPush alias to the doctor id. It then opens MainActivity and
 * broadcasts a login notice. A visitor login stores the visitor id and phone and opens
 * FollowUpVisitorTableActivity with the visitor's id and name. The back key and onBack both lead
 * to MainActivity.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.Doctor;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.util.Visitor;
import fenlavo.stormcancerdoctor.view.MainActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpVisitorTableActivity;

public class LoginActivity extends AppCompatActivity {

    private EditText mEdtAccount;
    private EditText mEdtPassword;
    private Button mBtnLogin;

    /**
     * account and password are refilled from the inputs on every login attempt; loginChatService
     * also reuses password.
     */
    private String account;
    private String password;
    private String name;

    /**
     * Set only after a successful doctor reply; saveDoctor and loginChatService read it, so they
     * must run after the parse.
     */
    private Doctor doctor;
    private Visitor mVisitor;
    private View tVForget;
    private ImageView iVpasswordVisiable;
    private SharedPreferencesUtils loginPref;
    private RadioGroup mRgLogin;
    private RadioButton mRbDoctor;
    private RadioButton mRbVistor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mEdtAccount = (EditText) findViewById(R.id.edt_account_loginActivity);
        mEdtPassword = (EditText) findViewById(R.id.edt_password_loginActivity);
        mBtnLogin = (Button) findViewById(R.id.btn_login_loginActivity);
        tVForget = findViewById(R.id.tv_forgetPassword_loginActivity);
        iVpasswordVisiable = (ImageView) findViewById(R.id.iv_passwordVisiable_loginActivity);
        mRgLogin = (RadioGroup)findViewById(R.id.rg_login);
        mRbDoctor = (RadioButton)findViewById(R.id.rb_doctor_login);
        mRbVistor = (RadioButton)findViewById(R.id.rb_visitor_login);
    }

    private void initData() {
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));
    }

    private void initListener() {
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than the doctor button being checked, including no button
                // checked, goes to visitor login.
                if(mRbDoctor.isChecked())
                    login();
                else
                    loginVisitor();
            }
        });

        iVpasswordVisiable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int inputType = mEdtPassword.getInputType();
                // The input type is compared exactly, so only the visible value set below counts
                // as visible; any other type, such as the masked TYPE_CLASS_TEXT |
                // TYPE_TEXT_VARIATION_PASSWORD combination, switches to visible on the next tap.
                if (inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    mEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iVpasswordVisiable.setImageResource(R.mipmap.pw_visible);
                } else {
                    mEdtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iVpasswordVisiable.setImageResource(R.mipmap.pw_invisible);
                }
            }
        });
        tVForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PasswordForgetActivity.class);
                startActivity(intent);
            }
        });
    }

    private void login() {
        account = mEdtAccount.getText().toString().trim();
        password = mEdtPassword.getText().toString().trim();

        if (!check()) {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", account);
            params.put("password", password);
            // The token covers only mobile and password, because it is computed before the token
            // entry is added.
            String token = MD5Utils.getToken(params);
            params.put("token", token);

            OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/doctorLogin", params, new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    // Every transport error shows the same connection hint, whatever its cause.
                    ToastUtils.showShort(LoginActivity.this, "检测网络是否连接");
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onResponse(String response) {
                    try {
                        Log.e("LoginActivity", response.toString());
                        JSONObject jsonObject = new JSONObject(response);
                        // State "0" is a rejection and the server's msg is shown as is; any other
                        // state is success. JSON errors end in the catch, so the screen stays
                        // unchanged.
                        if (jsonObject.getString("state").equals("0")) {
                            ToastUtils.showShort(LoginActivity.this, jsonObject.getString("msg"));
                        } else {
                            // The doctor arrives as a JSON string under "doctor" and Gson maps it
                            // into Doctor.
                            doctor = GsonUtils.parseJsonObjStr(jsonObject.getString("doctor"), Doctor.class);

                            // The chat login runs asynchronously, and its outcome is only logged,
                            // so navigation does not wait for it.
                            saveDoctor();
                            loginChatService();
                            setResult(Activity.RESULT_OK);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // Forwards the tab id the caller asked for, falling back to
                            // R.id.main_index when the launching Intent has none.
                            intent.putExtra("nextCheckedId", getIntent().getIntExtra("nextCheckedId", R.id.main_index));
                            startActivity(intent);

                            // The push alias is the doctor id; the callback is null, so the result
                            // of setting it is not observed.
                            JPushInterface.setAlias(LoginActivity.this,doctor.getId(),null) ;
                            //发送广播,修改我的信息
                            sendBroadcast(new Intent("LOGINACTIVITY_LOGINSUCCESS_MAINACTIVITY"));
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void loginVisitor() {
        account = mEdtAccount.getText().toString().trim();
        password = mEdtPassword.getText().toString().trim();

        if (!check()) {
            Map<String, String> params = new HashMap<>();
            // Visitor login sends the account under "tel", where doctor login uses "mobile".
            params.put("tel", account);
            params.put("password", password);
            String token = MD5Utils.getToken(params);
            params.put("token", token);

            OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/visitorLogin", params, new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    ToastUtils.showShort(LoginActivity.this, "检测网络是否连接");
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Log.e("ooooo", response.toString());
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("state").equals("0")) {
                            ToastUtils.showShort(LoginActivity.this, jsonObject.getString("msg"));
                        } else {
                            // Visitor data comes under "visitor". Unlike doctor login, no result,
                            // broadcast, chat login or push alias is set, and its id and name are
                            // passed to FollowUpVisitorTableActivity as extras.
                            mVisitor = GsonUtils.parseJsonObjStr(jsonObject.getString("visitor"), Visitor.class);
                            saveVisitor();
                            Intent intent = new Intent(LoginActivity.this, FollowUpVisitorTableActivity.class);
                            String visitorName = mVisitor.getName() ;
                            String visitorId = mVisitor.getId() ;
                            Log.e("ididiidididid", visitorId);
                            intent.putExtra("visitorId", visitorId);
                            intent.putExtra("visitorName", visitorName);
                            startActivity(intent);
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Returns true when input is missing. The account is checked first, so with both fields blank
     * only the account message shows.
     */
    private boolean check() {
        boolean isEmpty = false;
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(this, "账号不能为空");
            isEmpty = true;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, "密码不能为空");
            isEmpty = true;
        }
        return isEmpty;
    }

    @SuppressLint("CommitPrefEdits")
    private void saveDoctor() {
        // Other screens read these keys back from the same "loginPref" file; for example
        // NewFollowUpPlanActivity reads doctorId.
        HashMap<Object, Object> saveMap = new HashMap<>();
        saveMap.put("doctorId", doctor.getId());
        saveMap.put("doctorType", doctor.getType());
        saveMap.put("doctorName", doctor.getName());
        saveMap.put("userMobile", doctor.getMobile());
        saveMap.put("userImg", doctor.getImg());
        loginPref.savePreferences(saveMap);
    }

    @SuppressLint("CommitPrefEdits")
    private void saveVisitor() {
        HashMap<Object, Object> saveMap = new HashMap<>();
        saveMap.put("visitorId", mVisitor.getId());
        // userMobile is also written by saveDoctor, so the most recent login of either kind
        // decides its value.
        saveMap.put("userMobile", mVisitor.getTel());
        loginPref.savePreferences(saveMap);
    }
    private void loginChatService(){
        EMClient.getInstance() ;
        // The chat login uses the doctor id as the user name and the password typed on this
        // screen, so it succeeds only when the chat account has that same password.
        EMClient.getInstance().login(doctor.getId(), password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded into the chat client only after the chat
                // login succeeds.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.e("main", "登录聊天服务器成功！");
            }
            @Override
            public void onProgress(int progress, String status) {

            }
            @Override
            public void onError(int code, String message) {
                Log.e("main", "登录聊天服务器失败！"+message+" code = "+code);
            }
        });
    }
    public void onBack(View v) {
        // Opens MainActivity without finishing, so this screen stays underneath it in the back
        // stack.
        startActivity(new Intent(this, MainActivity.class));
    }

    public void onRegister(View v) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key sends the same action string as a successful doctor login, so
                // MainActivity receives it whether or not anyone signed in.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                //发送广播,通知MainActivity修改我的信息
                sendBroadcast(new Intent("LOGINACTIVITY_LOGINSUCCESS_MAINACTIVITY"));
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
