/*
 * Shows one follow-up plan to the logged-in doctor and lets them accept or refuse it. initData
 * posts the plan id from the launching intent to getFollowUpPlan, and a successful reply is parsed
 * into followUpPlan. It then hands off through handler message 1001, which fills the text views,
 * the drug list adapter and the state label. The accept button, and the refuse button inside a
 * dialog, both call submit, which posts the plan id, doctorId, the selected followUpType and a
 * state code to passOrder. A non-"0" reply there returns RESULT_OK and closes the screen.
 */
package fenlavo.stormcancerdoctor.view.followup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.FollowUpPlan;
import fenlavo.stormcancerdoctor.entity.followupplanchild.DrugTherapy;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;

/**
 * 随访计划详情
 */

public class FollowUpPlanDetial4PatientActivity extends AppCompatActivity {

    private Button mBtnAccept;
    /**
     * Opens the refusal dialog rather than submitting directly; the refusal itself is sent from a
     * button inside that dialog.
     */
    private Button mBtnOther;

    /**
     * These three are reassigned each time the refusal dialog is built, so they always point at
     * the most recently inflated dialog view.
     */
    private Button mBtnRefuse;
    private Button mBtnFinish;
    private EditText mEdtRefuseReason;
    private TextView mTvName, mTvState, mTvProjectBeginDate, mTvTemperature, mTvPulseRate, mTvRespiratoryRate;
    private TextView mTvAddress, mTvPhone;
    private TextView mTvAche;
    private TextView mTvUntowardEffect;
    private TextView mTvStupefacient;
    private ListView mLvDrugTherapy;
    private TextView mReason;
    /**
     * Stays null until getFollowUpPlan answers with a state other than "0"; the 1001 handler case
     * dereferences it, so that message is only sent after it is set.
     */
    private FollowUpPlan followUpPlan;
    /**
     * Replaced wholesale by the plan's list in the handler; DrugTherapyAdapter reads this field
     * directly rather than holding its own copy.
     */
    private List<DrugTherapy> drugTherapyList = new ArrayList<>();
    private DrugTherapyAdapter drugTherapyAdapter;
    private String followUpPlanId;
    private SharedPreferencesUtils loginPref;
    /**
     * Read from the "loginPref" store in initData and sent only by submit.
     */
    private String doctorId;
    //是否同意
    private final int ACCEPT_STATE = 1;
    /**
     * Sent as "6"; submit also adds the refusal text only for this value, and the detail screen
     * shows state "6" among the failure labels.
     */
    private final int REFUSE_STATE = 6;
    private RadioGroup mRadioGroup;
    //随访方式
    private String followUpType = "入户";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_plan_detial4_patient);
        // initView must run before initData because the reply handler writes into the views it
        // looks up; the listeners come last.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_follow_up_plan_patient_mode);
        mTvAddress = ((TextView) findViewById(R.id.tv_address_FollowUpPlanDetialActivity));
        mTvPhone = ((TextView) findViewById(R.id.tv_tel_FollowUpPlanDetialActivity));
        mTvName = ((TextView) findViewById(R.id.tv_Name_FollowUpPlanDetialActivity));
        mTvState = ((TextView) findViewById(R.id.tv_state_FollowUpPlanDetialActivity));
        mTvProjectBeginDate = ((TextView) findViewById(R.id.tv_projectBeginDate_FollowUpPlanDetialActivity));
        mTvTemperature = ((TextView) findViewById(R.id.tv_temperature_FollowUpPlanDetialActivity));
        mTvPulseRate = ((TextView) findViewById(R.id.tv_pulseRate_FollowUpPlanDetialActivity));
        mTvRespiratoryRate = ((TextView) findViewById(R.id.tv_respiratoryRate_FollowUpPlanDetialActivity));
        mTvAche = ((TextView) findViewById(R.id.tv_ache_FollowUpPlanDetialActivity));
        mTvUntowardEffect = ((TextView) findViewById(R.id.tv_untowardEffect_FollowUpPlanDetialActivity));
        mTvStupefacient = ((TextView) findViewById(R.id.tv_stupefacient_FollowUpPlanDetialActivity));
        mLvDrugTherapy = ((ListView) findViewById(R.id.lv_drugTherapieList_FollowUpPlanDetialActivity));
        mBtnAccept = (Button) findViewById(R.id.btn_accept_followupPlanDetialActivity);
        mBtnOther = (Button) findViewById(R.id.btn_other_followupPlanDetialActivity);
        mReason = ((TextView) findViewById(R.id.tv_reason_followupPlanDetialActivity));


    }

    private void initData() {
        // Both requests send this id; if the extra is absent it is null.
        followUpPlanId = getIntent().getStringExtra("followUpPlanId");
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");
        Map<String, String> params = new HashMap<>();
        params.put("followUpPlanId", followUpPlanId);
        // The token is computed from the map as filled so far, so it is added last and covers only
        // followUpPlanId.
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getFollowUpPlan", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("FollowUpPlanDetiActiti", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {

                    Log.e("FollowUpPlanDetialActi", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    // A state of "0" only shows a toast; the screen keeps its empty layout and no
                    // message is sent.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(FollowUpPlanDetial4PatientActivity.this, "获取信息失败");
                    } else {
                        // The plan arrives as a nested JSON string and is parsed separately with
                        // Gson into FollowUpPlan.
                        followUpPlan = GsonUtils.parseJsonObjStr(jsonObject.getString("followUpPlan"), FollowUpPlan.class);

                        // The UI is not touched here; message 1001 routes the update through
                        // handler, which belongs to the thread that built this activity.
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

    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity; only what == 1001 is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    mReason.setText(followUpPlan.getRemarks());

                    //设置UI界面的数据
                    mTvName.setText(followUpPlan.getPatient().getName());
                    mTvProjectBeginDate.setText(followUpPlan.getProjectBeginDate());
                    mTvAddress.setText(followUpPlan.getAddress());
                    mTvPhone.setText(followUpPlan.getTel());
                    mTvTemperature.setText("体温(T) °C：" + followUpPlan.getTemperature());
                    mTvPulseRate.setText("脉率(P) 次/min：" + followUpPlan.getPulseRate());
                    mTvRespiratoryRate.setText("呼吸频率(R) 次/min：" + followUpPlan.getRespiratoryRate());
                    mTvAche.setText(followUpPlan.getAche());
                    mTvUntowardEffect.setText(followUpPlan.getUntowardEffect());
                    mTvStupefacient.setText(followUpPlan.getStupefacient());
                    //获取集合，配置数据适配器
                    drugTherapyList = followUpPlan.getDrugTherapieList();
                    drugTherapyAdapter = new DrugTherapyAdapter();
                    if (drugTherapyList != null) {
                        mLvDrugTherapy.setAdapter(drugTherapyAdapter);
                    }
                    // Maps the server state code to a label: "0" depends on type, where "2" means
                    // the doctor booked it; "1" and "2" share one label; "4" to "6" share the
                    // failure label; unknown codes fall back to the pending label.
                    switch (followUpPlan.getState()) {
                        case "0":
                            if ("2".equals(followUpPlan.getType())) {
                                mTvState.setText(" 医生预约 ");
                            } else {
                                mTvState.setText(" 预约中 ");
                            }
                            break;
                        case "1":
                            mTvState.setText(" 预约成功 ");
                            break;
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
                    }
                    break;
            }
        }
    };

    private void initListener() {


        // Only records the chosen mode string in followUpType; ids not listed leave the previous
        // value unchanged.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {

                    case R.id.rg_follow_up_plan_patient_mode_phone:
                        followUpType = "入户";
                        break;


                    case R.id.rg_follow_up_plan_patient_mode_household:
                        followUpType = "电话";
                        break;


                    case R.id.rg_follow_up_plan_patient_mode_Outpatientservice:
                        followUpType = "门诊";
                        break;


                }

            }
        });
        //同意的接口
        mBtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("followUpType-----", followUpType);

                submit(ACCEPT_STATE);
            }


        });
        // Every click inflates a fresh dialog view and rebinds the dialog fields, so repeated
        // opens do not reuse old views.
        mBtnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //拒绝的弹框，用于输入拒绝的原因
                View view = LayoutInflater.from(getBaseContext()).
                        inflate(R.layout.activity_followarrange_refuse, null);
                // submit reads this field when REFUSE_STATE is sent, so it must be bound before
                // the refuse button can be pressed.
                mEdtRefuseReason = (EditText) view.findViewById(R.id.edt_refuseResson_followupPlanDetialActivity);
                mBtnRefuse = (Button) view.findViewById(R.id.btn_refuse_followupPlanDetialActivity);
                mBtnFinish = (Button) view.findViewById(R.id.btn_finish);
                // Refusing does not dismiss the dialog; a successful reply finishes the whole
                // activity instead, and a failed one leaves the dialog open.
                mBtnRefuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit(REFUSE_STATE);

                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(FollowUpPlanDetial4PatientActivity.this);
                builder.setView(view);
                // Back and outside taps cannot close the dialog, so the finish button is its only
                // way out.
                builder.setCancelable(false);
                final AlertDialog dialog = builder.show();


                // Wired after show() because it needs the AlertDialog instance that show()
                // returns.
                mBtnFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });


            }
        });


    }

    /**
     * Builds the passOrder request for either decision. For example, accepting with the default
     * mode sends followUpPlanId, doctorId, way="入户" and state="1", plus a token over those four
     * fields. Network errors are only logged, and nothing is retried.
     */
    private void submit(int state) {
        Map<String, String> params = new HashMap<>();
        params.put("followUpPlanId", followUpPlanId);
        params.put("doctorId", doctorId);
        params.put("way", followUpType);
        // For a refusal, the trimmed dialog text goes under the key "resuose"; an empty field
        // sends an empty string.
        if (state == REFUSE_STATE) {
            params.put("resuose", mEdtRefuseReason.getText().toString().trim());
        }


        // state has to be put before the token is computed so that the token covers it.
        params.put("state", "" + state);
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/passOrder", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("FollowUpPlanDetialActi", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("FollowUpPlanDetialActi", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    // A "0" reply leaves the user on the screen to try again; any other value
                    // shows the server's message.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(FollowUpPlanDetial4PatientActivity.this, "获取消息失败");
                    } else {
                        ToastUtils.showShort(FollowUpPlanDetial4PatientActivity.this, jsonObject.getString("message"));
                        // RESULT_OK tells the caller that the plan changed, before this screen
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 返回按钮点击事件
     *
     * @param v
     */
    public void onBack(View v) {
        finish();
    }

    /**
     * Binds each DrugTherapy to one row of four text views, with a ViewHolder cached in the row's
     * tag.
     */
    class DrugTherapyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Only safe once drugTherapyList is non-null, which the handler checks before
            // attaching this adapter.
            return drugTherapyList.size();
        }

        @Override
        public Object getItem(int position) {
            // getView does not use getItem or getItemId; it reads rows directly from
            // drugTherapyList by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            private TextView mEdtDrugName;
            private TextView mEdtDrugDose;
            private TextView mEdtMonad;
            private TextView mEdtFrequency;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A new row is inflated only when the ListView has none to recycle; recycled rows
            // reuse the holder stored by setTag.
            if (convertView == null) {
                convertView = View.inflate(FollowUpPlanDetial4PatientActivity.this, R.layout.item_drugtherapy_followupdetialactivity, null);
                vh = new ViewHolder();
                vh.mEdtDrugName = (TextView) convertView.findViewById(R.id.tv_drugName_item_followupdetialactivity);
                vh.mEdtDrugDose = (TextView) convertView.findViewById(R.id.tv_drugDose_item_followupdetialactivity);
                vh.mEdtMonad = (TextView) convertView.findViewById(R.id.tv_monad_item_followupdetialactivity);
                vh.mEdtFrequency = (TextView) convertView.findViewById(R.id.tv_frequency_item_followupdetialactivity);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Every field is rewritten on each call, so a recycled row never keeps text from its
            // previous position.
            DrugTherapy drugTherapy = drugTherapyList.get(position);
            vh.mEdtDrugName.setText(drugTherapy.getDrugName());
            vh.mEdtDrugDose.setText(drugTherapy.getDrugDose());
            vh.mEdtMonad.setText(drugTherapy.getMonad());
            vh.mEdtFrequency.setText(drugTherapy.getFrequency());
            return convertView;
        }
    }
}
