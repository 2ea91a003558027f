/*
 * Shows one follow-up plan fetched from the server and lets the doctor accept or refuse it.
 * onCreate binds the views, reads the plan id from the launching intent and the doctor id from the
 * login preferences, then posts a signed request for the plan. A successful reply is parsed into
 * followUpPlan and passed to the handler as message 1001, which fills in the patient fields and a
 * state label. Both buttons post the same signed request with different state codes, and a
 * successful reply sets RESULT_OK and closes the screen.
 */
package fenlavo.stormcancerdoctor.view.followup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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
import fenlavo.stormcancerdoctor.entity.FollowUpPlan;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;

public class FollowUpPlanDetial4SystemActivity extends AppCompatActivity {

    /** 拒绝状态 */
    private final int REFUSE_STATE = 6;

    private TextView mTvAddress;
    private TextView mTvPhone;
    private TextView mTvName;
    private TextView mTvState;
    private TextView mTvProjectBeginDate;
    private SharedPreferencesUtils loginPref;
    private String doctorId;
    private String followUpPlanId;
    /**
     * Set by the plan request callback before message 1001 is sent, so handleMessage reads it only
     * after a successful parse.
     */
    private FollowUpPlan followUpPlan;
    private Button mBtnAccept;
    private Button mBtnRefuse;
    private EditText mEdtRefuseReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_plan_detial4_system);
        // Views are looked up first because the listeners attach to the buttons and the handler
        // writes into the text views.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mTvAddress = (TextView) findViewById(R.id.tv_address_FollowUpPlanDetialActivity);
        mTvPhone = (TextView) findViewById(R.id.tv_tel_FollowUpPlanDetialActivity);
        mTvName = (TextView) findViewById(R.id.tv_Name_FollowUpPlanDetialActivity);
        mTvState = (TextView) findViewById(R.id.tv_state_FollowUpPlanDetialActivity);
        mTvProjectBeginDate = (TextView) findViewById(R.id.tv_projectBeginDate_FollowUpPlanDetialActivity);
        mBtnAccept = (Button) findViewById(R.id.btn_accept_followupPlanDetialActivity);
        mBtnRefuse = (Button) findViewById(R.id.btn_refuse_followupPlanDetialActivity);
        mEdtRefuseReason = (EditText) findViewById(R.id.edt_refuseResson_followupPlanDetialActivity);
    }

    private void initData() {
        followUpPlanId = getIntent().getStringExtra("followUpPlanId");
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");
        Map<String, String> map = new HashMap<String, String>();
        map.put("followUpPlanId", followUpPlanId);
        // The token is computed before it is added to the map, so here it covers only
        // followUpPlanId; adding keys first would change the signature.
        String token = MD5Utils.getToken(map);
        map.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getFollowUpPlan", map, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.e("FollowUpPlanDetiActiti", "网络请求失败");

            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("FollowUpPlanDetialActi", response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Only "0" counts as failure; any other state is treated as success, and a
                    // missing followUpPlan key then makes getString throw, which is only printed.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(FollowUpPlanDetial4SystemActivity.this, "获取信息失败");
                    } else {
                        followUpPlan = GsonUtils.parseJsonObjStr(jsonObject.getString("followUpPlan"), FollowUpPlan.class);
                        // Display work goes through the handler rather than being done here; 1001
                        // is the only code handleMessage acts on.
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

    private void initListener() {
        mBtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(ACCEPT_STATE);
            }
        });

        mBtnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(REFUSE_STATE);
            }
        });
    }

    private void submit(int state) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("followUpPlanId", followUpPlanId);
        map.put("doctorId", doctorId);


        // The reason goes under the key resuose for both accept and refuse; a blank field is sent
        // as an empty string after trim.
        map.put("resuose", mEdtRefuseReason.getText().toString().trim());
        map.put("state", state+"");
        // Signed after followUpPlanId, doctorId, the reason and state are all in the map, so the
        // token covers all four.
        String token = MD5Utils.getToken(map);
        map.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/passOrder", map, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("FollowUpPlanDetialActi", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("FollowUpPlanDetialActi", response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());

                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(FollowUpPlanDetial4SystemActivity.this, "获取信息失败");
                    } else {
                        ToastUtils.showShort(FollowUpPlanDetial4SystemActivity.this, jsonObject.getString("message"));
                        // RESULT_OK tells the launching screen the plan changed; on a failure
                        // state the screen stays open.
                        setResult(RESULT_OK);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private final int ACCEPT_STATE = 1;
    /**
     * Created while the activity is constructed, so it uses the main thread's looper and
     * handleMessage may touch the views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1001:
                    mTvName.setText(followUpPlan.getPatient().getName());
                    mTvProjectBeginDate.setText(followUpPlan.getProjectBeginDate());
                    mTvAddress.setText(followUpPlan.getPatient().getAddress());
                    mTvPhone.setText(followUpPlan.getPatient().getMobile());
                    // Maps the plan state to a label using fall-through: "1" and "2" share the
                    // success label, and "4", "5" and "6" share the failure label. For example,
                    // "5" runs the case "6" branch. State "0" with type "2" gets the
                    // doctor-booking label, and any other type gets the pending label, which
                    // unknown states also get.
                    switch (followUpPlan.getState()) {
                        case "0":
                            if ("2".equals(followUpPlan.getType())) {
                                mTvState.setText(" 医生预约 ");
                            } else {
                                mTvState.setText(" 预约中 ");
                            }

                            break;
                        case "1":

                        case "2":
                            mTvState.setText(" 预约成功 ");
                            break;
                        case "3":
                            mTvState.setText(" 已完成 ");
                            break;
                        case "4":

                        case "5":

                        case "6":
                            mTvState.setText(" 预约失败 ");
                            break;
                        default:
                            mTvState.setText(" 预约中 ");
                            break;
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs; it
     * closes the screen without setting a result.
     */
    public void onBack(View v) {
        finish();
    }
}
