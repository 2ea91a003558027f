/*
 * Shows one follow-up plan to the doctor. initData reads "followUpPlanId" from the intent and
 * "doctorId" from the "loginPref" preferences, then posts the id with a token. On a reply whose
 * state is not "0", it parses the "followUpPlan" object into the followUpPlan field and sends
 * message 1001 to handler. handler fills the text views from that field and maps the plan's state
 * code to a status label, so the field must be assigned before the message is sent.
 */
package fenlavo.stormcancerdoctor.view.followup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.FollowUpPlan;
import fenlavo.stormcancerdoctor.util.BaseActivity;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;

public class FollowUpPlanDetial4DoctorActivity extends BaseActivity {
    private TextView mTvName,mTvState,mTvPhone,mTvAddress,mTvProjectBeginDate;
    private String followUpPlanId,doctorId;
    private SharedPreferencesUtils loginPref;
    private FollowUpPlan followUpPlan;
    private final int ACCEPT_STATE = 1;
    private final int REFUSE_STATE = 6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_plan_detial);
        initView();
        initData();
    }

    private void initView(){
        mTvAddress = (TextView)findViewById(R.id.tv_address_FollowUpPlanDetialActivity);
        mTvPhone = (TextView)findViewById(R.id.tv_tel_FollowUpPlanDetialActivity);
        mTvName = (TextView)findViewById(R.id.tv_Name_FollowUpPlanDetialActivity);
        mTvState = (TextView)findViewById(R.id.tv_state_FollowUpPlanDetialActivity);
        mTvProjectBeginDate = (TextView)findViewById(R.id.tv_projectBeginDate_FollowUpPlanDetialActivity);
    }

    /**
     * 初始化数据
     */
    private void initData(){
        followUpPlanId = getIntent().getStringExtra("followUpPlanId");
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");
        Map<String,String> params = new HashMap<>();
        params.put("followUpPlanId",followUpPlanId);
        // The token is built from followUpPlanId alone, before "token" is put into the same map.
        String token = MD5Utils.getToken(params);
        params.put("token",token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getFollowUpPlan",
                params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

                // On failure nothing is parsed and no message is sent, so the views keep their
                // layout text.
                Log.e("FollowUpPlanDetiActiti", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("FollowUpPlanDetialActi" , response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("state").equals("0")){
                        ToastUtils.showShort(FollowUpPlanDetial4DoctorActivity.this,"获取信息失败");
                    }else{
                        // Assigning the shared field before sendMessage is what lets handleMessage
                        // read a filled plan. Swapping these steps could show data from no plan at
                        // all.
                        followUpPlan = GsonUtils.parseJsonObjStr(jsonObject.getString("followUpPlan"),FollowUpPlan.class);
                        // The network callback hands the work to handler. The handler is created
                        // along with the activity, so handleMessage runs on that thread, where the
                        // views can be changed.
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onBack(View v){
        finish();
    }

    // 在主线程显示随访计划详情
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1001:
                    // These lines assume the parsed plan carries a patient object. Name, address
                    // and phone all come from it, while the begin date comes from the plan itself.
                    mTvName.setText(followUpPlan.getPatient().getName());
                    mTvProjectBeginDate.setText(followUpPlan.getProjectBeginDate());
                    mTvAddress.setText(followUpPlan.getPatient().getAddress());
                    mTvPhone.setText(followUpPlan.getPatient().getMobile());
                    // The state code picks the label. "0" shows the doctor-appointment label when
                    // type is "2" and the pending label otherwise. "3" means completed, "1" and
                    // "2" mean success, and "4" to "6" mean failure. Any other code falls back to
                    // pending. For example, state "0" with type "1" shows " 预约中 ".
                    switch (followUpPlan.getState()){
                        case "0":
                            if("2".equals(followUpPlan.getType())){
                                mTvState.setText(" 医生预约 ");
                            }else{
                                mTvState.setText(" 预约中 ");
                            }
                            break;
                        case "3":
                            mTvState.setText(" 已完成 ");
                            break;
                        case "1":
                        case "2":
                            mTvState.setText(" 预约成功 ");
                            break;
                        case "6":
                        case "5":
                        case "4":
                            mTvState.setText(" 预约失败 ");
                            break;
                        default:
                            mTvState.setText(" 预约中 ");
                            break;
                    }
                    break;
            }
        }
    };
}
