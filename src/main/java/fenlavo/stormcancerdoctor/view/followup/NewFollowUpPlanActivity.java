/*
 * Creates a follow-up plan for one patient. It takes the Patient passed in the launching Intent
 * and the logged-in doctor's id from the "loginPref" preferences, prefills phone and address, lets
 * the user pick a start time, and posts these fields with an MD5Utils token to the server.
 * onCreate must run initData before initView, because the view setup reads the patient loaded
 * there. When the reply's state is not "0" it returns RESULT_OK, broadcasts an update notice and
 * closes; other outcomes only toast or log.
 */
package fenlavo.stormcancerdoctor.view.followup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zl.pickdatalibrary.pickdata.TimePickerView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.Patient;
import fenlavo.stormcancerdoctor.util.BaseActivity;
import fenlavo.stormcancerdoctor.util.DateUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;

//新建随访计划
public class NewFollowUpPlanActivity extends BaseActivity {

    private EditText mEdtPatientName;
    private EditText mEdtPhone;
    private EditText mEdtAddress;
    private TextView mBtnTimePicker;
    private Button mBtnSubmit;
    private TimePickerView mPvTimePicker;
    /**
     * Read from the same "loginPref" preferences file that LoginActivity.saveDoctor writes under
     * the key "doctorId".
     */
    private String doctorId;
    /**
     * These form values are copied from the views in submit() before check() validates them.
     */
    private String tel;
    private String patientId;
    private String address;
    private String projectBeginDate;
    private Patient patient;
    private SharedPreferencesUtils loginPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_follow_up_plan);
        initData();
        initView();
        initListener();
    }

    @SuppressLint("CommitPrefEdits")
    private void initData() {
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");
        // The launching Intent must carry a Patient under "patient"; without it patient is null
        // and the next line throws.
        patient = (Patient) getIntent().getSerializableExtra("patient") ;//添加该医生的病人
        patientId = patient.getId();
    }

    private void initView() {
        mEdtPatientName = (EditText) findViewById(R.id.edt_patientName_NewFollowUpPlanActivity);
        mEdtPhone = (EditText) findViewById(R.id.edt_phone_NewFollowUpPlanActivity);
        mEdtAddress = (EditText) findViewById(R.id.edt_address_NewFollowUpPlanActivity);
        mBtnTimePicker = (TextView) findViewById(R.id.btn_projectBeginDate_NewFollowUpPlanActivity);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit_NewFollowUpPlanActivity);

        // Its selection is written back as text into mBtnTimePicker, and submit() reads the start
        // time only from that text.
        mPvTimePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        //设置时间默认为到现在时刻
        mPvTimePicker.setTime(new Date());
        mPvTimePicker.setCyclic(true);
        mPvTimePicker.setCancelable(true);
        mPvTimePicker.setCancelVisible(true);
        // The name box is only prefilled for display; submit() never reads or sends its value.
        mEdtPatientName.setText(patient.getName());
        mEdtPhone.setText(patient.getMobile());
        mEdtAddress.setText(patient.getAddress());
    }

    private void initListener() {
        mBtnTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPvTimePicker.show();
            }
        });
        mPvTimePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The pattern yyyy-MM-dd HH:mm gives the server minute precision with no seconds.
                mBtnTimePicker.setText(DateUtils.date2String(date, "yyyy-MM-dd HH:mm"));
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
    //提交信息
    @SuppressLint("LongLogTag")
    private void submit() {
        tel = mEdtPhone.getText().toString().trim();
        address = mEdtAddress.getText().toString().trim();
        projectBeginDate = mBtnTimePicker.getText().toString().trim();

        // check() returns true when a field is missing, so the request is sent only when it
        // returns false.
        if (!check()) {
            Map<String, String> params = new HashMap<>();
            params.put("patientId", patientId);
            params.put("doctorId", doctorId);
            params.put("tel", tel);
            params.put("address", address);
            params.put("projectBeginDate", projectBeginDate);
            // The token is computed over the five fields before the token entry itself is added,
            // so it covers only those entries.
            String token = MD5Utils.getToken(params);
            params.put("token", token);

            OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/newFollowUpPlan", params, new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    // A network failure is only logged: the user gets no toast and the screen
                    // stays open.
                    Log.e("NewFollowUpPlanActivity", "网络请求失败");
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Log.e("NewFollowUpPlanActivity", response.toString());
                        JSONObject jsonObject = new JSONObject(response);
                        // A state of "0" means rejection and any other value counts as success; a
                        // reply without "state" or one that is not JSON ends in the catch below
                        // and is only printed.
                        if (jsonObject.getString("state").equals("0")) {
                            ToastUtils.showShort(NewFollowUpPlanActivity.this, "提交信息失败");
                        } else {
                            // RESULT_OK tells a caller that started this screen for a result that
                            // the plan was saved, before finish() returns to it.
                            setResult(RESULT_OK) ;
                            //发送广播,通知MainActivity更新数据
                            sendBroadcast(new Intent("NEWFOLLOWUPPLAN_SUBMIT_MAINACTIVITY"));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }


    //检测输入数据是否合规
    private boolean check() {
        // Fields are checked in the order phone, address, time, and only the first empty one is
        // toasted; with phone and address both blank, only the phone message shows.
        boolean isEmpty = false;
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.showShort(this, "电话号码不能为空");
            isEmpty = true;
        } else if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort(this, "地址不能为空");
            isEmpty = true;
        } else if (TextUtils.isEmpty(projectBeginDate)) {
            ToastUtils.showShort(this, "时间不能为空");
            isEmpty = true;
        }
        return isEmpty;
    }

    public void onBack(View v) {
        finish();
    }

}
