/*
 * Collects a follow-up appointment for a patient and posts it to the server. onCreate binds the
 * form and builds a date-time picker, then wires listeners: picking a time writes it as
 * "yyyy-MM-dd HH:mm" into the time view, and the submit button copies the form and the "patientId"
 * intent extra into fields. check() reads those fields, and only when phone, address and time are
 * all non-empty is the request sent, with a token computed from the other parameters. A reply
 * whose state is not "0" returns RESULT_OK to the caller and closes the screen.
 */
package fenlavo.stormcancerdoctor.view.followup;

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
import fenlavo.stormcancerdoctor.util.BaseActivity;
import fenlavo.stormcancerdoctor.util.DateUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.ToastUtils;

/**
 * 描述：添加随访预约
 */
public class AddAppointActivity extends BaseActivity {
    private EditText mEdtPatientName,mEdtPhone,mEdtAddress,mEdtRemark;
    private TextView mBtnTimePicker;
    private Button mBtnSubmit;
    private TimePickerView mPvTimePicker;
    /**
     * Filled by submit() just before check() runs, so check() always sees the values from the
     * current tap rather than from an earlier one.
     */
    private String patientId,tel,address,remarks,projectBeginDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appoint);
        initView();
        initListener();
    }

    private void initView(){
        mEdtPatientName = (EditText) findViewById(R.id.edt_patientName_addappointActivity);
        mEdtPhone = (EditText)findViewById(R.id.edt_phone_addappointActivity);
        mEdtAddress = (EditText)findViewById(R.id.edt_address_addappointActivity);
        mEdtRemark = (EditText) findViewById(R.id.edt_remark_addappointActivity);
        mBtnTimePicker = (TextView) findViewById(R.id.btn_projectBeginDate_addappointActivity);
        mBtnSubmit = (Button)findViewById(R.id.btn_submit_addappointActivity);
        // The picker opens on the current date and time, and its only output is the text written
        // into mBtnTimePicker by the select listener.
        mPvTimePicker = new TimePickerView(this,TimePickerView.Type.ALL);
        mPvTimePicker.setTime(new Date());
        mPvTimePicker.setCyclic(true);
        mPvTimePicker.setCancelable(true);
        mPvTimePicker.setCancelVisible(true);
    }

    private void initListener(){
        mBtnTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPvTimePicker.show();
            }
        });
        mPvTimePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // This text is what submit() later sends as projectBeginDate. Until a time is
                // picked, the view holds whatever text the layout gave it, and that is the text
                // check() tests for emptiness.
                mBtnTimePicker.setText(DateUtils.date2String(date,"yyyy-MM-dd HH:mm"));
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit(){
        // 校验
        patientId = getIntent().getStringExtra("patientId");//打开本页时传入的患者
        tel = mEdtPhone.getText().toString().trim();
        address = mEdtAddress.getText().toString().trim();
        remarks = mEdtRemark.getText().toString().trim();
        projectBeginDate = mBtnTimePicker.getText().toString().trim();
        // check() returns true when a field is missing, so the request is built only on a false
        // result.
        if(!check()){
            Map<String,String> params = new HashMap<>();
            params.put("patientId",patientId);
            params.put("tel",tel);
            params.put("address",address);
            params.put("remarks",remarks);
            params.put("projectBeginDate",projectBeginDate);
            // The token is computed over the five parameters before "token" itself is added, so
            // the token never covers itself. Adding any parameter after this line would leave it
            // outside the token.
            String token = MD5Utils.getToken(params);
            params.put("token",token);
            OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/insertFollowUpPlan",
                    params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // A failed request is only logged. No toast is shown and the screen stays
                    // open, so the user can tap submit again.
                    Log.e("AddAppointActivity", "网络请求失败");
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Log.e("AddAppointActivity" , response.toString());
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without "state" makes getString throw. That exception is caught
                        // below and only printed, so the screen stays open without a message.
                        if(jsonObject.getString("state").equals("0")){
                            ToastUtils.showShort(AddAppointActivity.this,"提交信息失败");
                        }else{
                            // The caller that started this screen for a result can use RESULT_OK
                            // to tell that a plan was added.
                            setResult(RESULT_OK);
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
     * 校验
     */
    private boolean check(){
        // Checks run in order and stop at the first empty field, so each tap shows one message.
        // For example, with both phone and address empty, only the phone message appears.
        if(TextUtils.isEmpty(tel)){
            ToastUtils.showShort(this, "电话号码不能为空");
            return true;
        }

        if(TextUtils.isEmpty(address)){
            ToastUtils.showShort(this, "地址不能为空");
            return true;
        }

        if(TextUtils.isEmpty(projectBeginDate)){
            ToastUtils.showShort(this, "时间不能为空");
            return true;
        }
        return false;
    }


}
