/*
 * Shows the details of one follow-up visit record. It fetches the record for the follow-up plan id
 * passed in the intent and fills a form of text views and a drug list. onCreate binds the views
 * first, then starts an asynchronous POST. The response callback parses the record into the
 * followUpRecord field and posts message 1001 to the handler. The handler decodes code strings
 * (visit type, symptoms, lifestyle advice, guidance, stop reason) into display labels and attaches
 * DrugTherapyAdapter, which reads the shared drugTherapyList field.
 */
package fenlavo.stormcancerdoctor.view.followup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.FollowUpRecord;
import fenlavo.stormcancerdoctor.entity.followupplanchild.DrugTherapy;
import fenlavo.stormcancerdoctor.util.BaseActivity;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.ToastUtils;

/**
 * 随访记录详情
 */

public class FollowUpVisitorRecordDetialActivity extends BaseActivity {

    /**
     * View references bound once in initView and written only by the handler after the record
     * arrives.
     */
    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvAddress;
    private TextView mTvProjectBeginDate;
    private TextView mTvFollowUpType;
    private TextView mTvKps;
    private TextView mTvTemperature;
    private TextView mTvPulseRate;
    private TextView mTvRespiratoryRate;
    private TextView mTvBloodPressure;
    private TextView mTvSymptomsSyndromes;
    private TextView mTvLifestyleCounselling;
    private ListView mLvDrugTherapy;
    private TextView mTvUntowardEffect;
    private TextView mTvStupefacient;
    private TextView mTvComplication;
    private TextView mTvTreatmentSuggestion;
    private TextView mTvGuidanceContent;
    private TextView mTvStopReasons;


    /**
     * Set by the network callback before message 1001 is sent, and read by the handler; it stays
     * null until a successful response is parsed.
     */
    private FollowUpRecord followUpRecord;
    /**
     * 随访计划id
     */
    private String followUpPlanId;
    /**
     * 用药记录
     */
    private List<DrugTherapy> drugTherapyList = new ArrayList<>();



    /**
     * Created only when the parsed record carries a non-null drug list, so the list view has no
     * adapter otherwise.
     */
    private DrugTherapyAdapter drugTherapyAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_follow_up_record_detial);

        // Views must be bound before initData starts the request, because the handler writes into
        // these fields as soon as the record is delivered.
        initView();

        initData();
    }

    /**
     * Looks up every form widget by its id in activity_follow_up_record_detial; each id must exist
     * in that layout or the field stays null and the handler's setText fails.
     */
    private void initView() {
        mTvName = (TextView)findViewById(R.id.tv_Name_followupRecordDetialActivity);
        mTvPhone = (TextView)findViewById(R.id.tv_tel_followupRecordDetialActivity);
        mTvAddress = (TextView)findViewById(R.id.tv_address_followupRecordDetialActivity);
        mTvProjectBeginDate = (TextView)findViewById(R.id.tv_projectBeginDate_followupRecordDetialActivity);
        mTvFollowUpType = (TextView)findViewById(R.id.tv_followupMethod_followupRecordDetialActivity);
        mTvKps = (TextView)findViewById(R.id.tv_kps_followupRecordDetialActivity);
        mTvTemperature = (TextView)findViewById(R.id.tv_temperature_followupRecordDetialActivity);
        mTvPulseRate = (TextView)findViewById(R.id.tv_pulseRate_followupRecordDetialActivity);
        mTvRespiratoryRate = (TextView)findViewById(R.id.tv_respiratoryRate_followupRecordDetialActivity);
        mTvSymptomsSyndromes = (TextView)findViewById(R.id.tv_symptomsSyndromes_followupRecordDetialActivity);
        mTvLifestyleCounselling = (TextView)findViewById(R.id.tv_lifestyleCounselling_followupRecordDetialActivity);
        mTvBloodPressure = (TextView)findViewById(R.id.tv_bloodPressure_followupRecordDetialActivity);
        mLvDrugTherapy = (ListView)findViewById(R.id.lv_drugTherapieList_followupRecordDetialActivity);
        mTvUntowardEffect = (TextView)findViewById(R.id.tv_untowardEffect_followupRecordDetialActivity);
        mTvStupefacient = (TextView)findViewById(R.id.tv_stupefacient_followupRecordDetialActivity);
        mTvComplication = (TextView)findViewById(R.id.tv_complication_followupRecordDetialActivity);
        mTvTreatmentSuggestion = (TextView)findViewById(R.id.tv_treatmentSuggestion_followupRecordDetialActivity);
        mTvGuidanceContent = (TextView)findViewById(R.id.tv_guidanceContent_followupRecordDetialActivity);
        mTvStopReasons = (TextView)findViewById(R.id.tv_stopReasons_followupRecordDetialActivity);

    }

    private void initData() {
        // The plan id is required: it is logged, sent as the only request parameter and folded
        // into the token.
        followUpPlanId = getIntent().getStringExtra("followUpPlanId");
        Log.e("RecordId-------",followUpPlanId.toString());
        Map<String, String> params = new HashMap<>();
        params.put("followUpPlanId",followUpPlanId);
        // The token is computed from the map while it holds only followUpPlanId, and then added to
        // the same map, so the token covers just the plan id.
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        // Asynchronous POST. Results arrive through onError or onResponse, and the screen keeps
        // its layout defaults until the record is delivered.
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getByPlan", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request is only logged. No retry happens and no message is shown, so
                // the form stays empty.
                Log.e("FollowUpRecordDetialAct", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("FollowUpRecordDetialAct", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    // A "state" of "0" means failure and shows a toast; any other value is treated
                    // as success. A response without "state" or "followUpRecord" throws
                    // JSONException, which is only printed.
                    String state= jsonObject.getString("state");
                    if(state.equals("0")){
                        ToastUtils.showShort(FollowUpVisitorRecordDetialActivity.this,"获取信息失败");
                    }else{
                        // The parsed record is stored in the shared field before the message is
                        // sent, so the handler always sees it when it handles 1001.
                        followUpRecord = GsonUtils.parseJsonObjStr(jsonObject.getString("followUpRecord"), FollowUpRecord.class);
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
     * Created in a field initializer without a Looper argument, so it is bound to the looper of
     * the thread that constructs the activity. All view updates for the fetched record go through
     * it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String symptomCode;
            switch (msg.what) {
                // Fills every field from followUpRecord. Where the record holds codes, they are
                // mapped to fixed labels rather than shown raw.
                case 1001:
                    // The patient comes from the nested plan, so the record must carry a plan with
                    // a patient.
                    mTvName.setText(followUpRecord.getFollowUpPlan().getPatient().getName());
                    mTvPhone.setText(followUpRecord.getFollowUpPlan().getPatient().getMobile());
                    mTvAddress.setText(followUpRecord.getFollowUpPlan().getPatient().getAddress());
                    mTvProjectBeginDate.setText(followUpRecord.getActualAchieveDate());
                    // Visit type "1" and "2" get their own labels, and any other non-empty code
                    // falls back to the third label. An empty code leaves the view untouched.
                    if(!TextUtils.isEmpty(followUpRecord.getFollowUpType())){
                        if(followUpRecord.getFollowUpType().equals("1")){
                            mTvFollowUpType.setText("电话随访");
                        }else if (followUpRecord.getFollowUpType().equals("2")){
                            mTvFollowUpType.setText("入户随访");
                        }else {
                            mTvFollowUpType.setText("门诊随访");
                        }

                    }
                    mTvKps.setText(followUpRecord.getKps());
                    // Each vital sign always shows its label prefix, and the value is appended
                    // only when present. For example, a temperature of "36.5" gives the prefix
                    // followed by 36.5, and an empty one gives the prefix alone.
                    if(TextUtils.isEmpty(followUpRecord.getTemperature())){
                        mTvTemperature.setText("体温(T) °C：");
                    }else {
                        mTvTemperature.setText("体温(T) °C："+followUpRecord.getTemperature());
                    }
                    if(TextUtils.isEmpty(followUpRecord.getPulseRate())){
                        mTvPulseRate.setText("脉率(P) 次/min：");
                    }else {
                        mTvPulseRate.setText("脉率(P) 次/min："+followUpRecord.getPulseRate());
                    }
                    if(TextUtils.isEmpty(followUpRecord.getRespiratoryRate())){
                        mTvRespiratoryRate.setText("呼吸频率(R) 次/min：");
                    }else {
                        mTvRespiratoryRate.setText("呼吸频率(R) 次/min："+followUpRecord.getRespiratoryRate());
                    }
                    if(TextUtils.isEmpty(followUpRecord.getBloodPressure())){
                        mTvBloodPressure.setText("血压(BP)kPa:");
                    }else {
                        mTvBloodPressure.setText("血压(BP)kPa:"+followUpRecord.getBloodPressure());
                    }
                    // The symptoms value is a comma-separated list of codes "1" to "18". Each
                    // known code appends its label plus a full-width comma, and unknown codes are
                    // skipped. For example, "2,7" yields two labels in that order, and "2,99"
                    // yields only the first.
                    if(!TextUtils.isEmpty(followUpRecord.getSymptomsSyndromes())) {
                        String[] symptomCodes = followUpRecord.getSymptomsSyndromes().split(",");
                        StringBuffer sbSs = new StringBuffer();
                        for (int i = 0; i < symptomCodes.length; i++) {
                            symptomCode = symptomCodes[i];
                            switch (symptomCode) {
                                case "1":
                                    sbSs.append("无症状，");
                                    break;
                                case "2":
                                    sbSs.append("咳嗽咳痰，");
                                    break;
                                case "3":
                                    sbSs.append("发冷发热，");
                                    break;
                                case "4":
                                    sbSs.append("咳血或血痰，");
                                    break;
                                case "5":
                                    sbSs.append("呕血或呕咖啡色胃内容物，");
                                    break;
                                case "6":
                                    sbSs.append("恶心呕吐，");
                                    break;
                                case "7":
                                    sbSs.append("胸闷胸痛，");
                                    break;
                                case "8":
                                    sbSs.append("体差乏力，");
                                    break;
                                case "9":
                                    sbSs.append("体重下降，");
                                    break;
                                case "10":
                                    sbSs.append("焦虑忧郁，");
                                    break;
                                case "11":
                                    sbSs.append("关节酸痛，");
                                    break;
                                case "12":
                                    sbSs.append("头晕头痛，");
                                    break;
                                case "13":
                                    sbSs.append("失眠，");
                                    break;
                                case "14":
                                    sbSs.append("视物模糊，");
                                    break;
                                case "15":
                                    sbSs.append("皮肤瘙痒或皮疹，");
                                    break;
                                case "16":
                                    sbSs.append("听力下降，");
                                    break;
                                case "17":
                                    sbSs.append("全身酸痛，");
                                    break;
                                case "18":
                                    sbSs.append("其他");
                                    break;
                            }
                        }
                        mTvSymptomsSyndromes.setText(sbSs.toString());
                    }
                    // The raw code string is shown first. When it is non-empty, the decoded labels
                    // below replace it.
                    mTvLifestyleCounselling.setText(followUpRecord.getLifestyleCounselling());

                    if(!TextUtils.isEmpty(followUpRecord.getLifestyleCounselling())) {
                        // Same decoding as the symptoms, but with codes "1" to "9". Each label
                        // here ends with an ASCII comma.
                        String[] lifestyleCodes = followUpRecord.getLifestyleCounselling().split(",");
                        StringBuffer sbLf = new StringBuffer();
                        String lifestyleCode;
                        for (int i = 0; i < lifestyleCodes.length; i++) {
                            lifestyleCode = lifestyleCodes[i];
                            switch (lifestyleCode) {
                                case "1":
                                    sbLf.append("戒烟戒酒,");
                                    break;
                                case "2":
                                    sbLf.append("清淡饮食,");
                                    break;
                                case "3":
                                    sbLf.append("少食多餐,");
                                    break;
                                case "4":
                                    sbLf.append("多吃富含营养易消化食物,");
                                    break;
                                case "5":
                                    sbLf.append("适当锻炼,");
                                    break;
                                case "6":
                                    sbLf.append("多吃蔬菜水果,");
                                    break;
                                case "7":
                                    sbLf.append("配合治疗,");
                                    break;
                                case "8":
                                    sbLf.append("定期翻身拍背，防止褥疮发生,");
                                    break;
                                case "9":
                                    sbLf.append("其他,");
                                    break;
                            }
                        }
                        mTvLifestyleCounselling.setText(sbLf);
                    }
                    // This replaces the initially empty list. The adapter reads this field on each
                    // call, so it sees the record's list.
                    drugTherapyList = followUpRecord.getDrugTherapieList();

                    // A null list skips the adapter entirely, which keeps getCount from being
                    // called on null.
                    if(drugTherapyList!=null){
                        drugTherapyAdapter = new DrugTherapyAdapter();
                        mLvDrugTherapy.setAdapter(drugTherapyAdapter);
                    }

                    mTvUntowardEffect.setText(followUpRecord.getUntowardEffect());
                    mTvStupefacient.setText(followUpRecord.getStupefacient());
                    mTvComplication.setText(followUpRecord.getComplication());
                    mTvTreatmentSuggestion.setText(followUpRecord.getTreatmentSuggestion());
                    // Guidance codes "1" to "7" each map to one label. Any other non-empty value
                    // leaves the view unchanged.
                    if(!TextUtils.isEmpty(followUpRecord.getGuidanceContent())) {
                        if(followUpRecord.getGuidanceContent().equals("1")){
                            mTvGuidanceContent.setText("转归");
                        }else if(followUpRecord.getGuidanceContent().equals("2")){
                            mTvGuidanceContent.setText("进行随访");
                        }else if(followUpRecord.getGuidanceContent().equals("3")){
                            mTvGuidanceContent.setText("家庭病床");
                        }else if(followUpRecord.getGuidanceContent().equals("4")){
                            mTvGuidanceContent.setText("再次住院");
                        }else if(followUpRecord.getGuidanceContent().equals("5")){
                            mTvGuidanceContent.setText("转社区医院");
                        }else if(followUpRecord.getGuidanceContent().equals("6")){
                            mTvGuidanceContent.setText("转上医院");
                        }else if(followUpRecord.getGuidanceContent().equals("7")){
                            mTvGuidanceContent.setText("其他");
                        }
                    }

                    // Stop reasons "1" to "3" have their own labels, and every other non-empty
                    // code shows the last label.
                    if(!TextUtils.isEmpty(followUpRecord.getStopReasons())) {
                        if(followUpRecord.getStopReasons().equals("1")){
                            mTvStopReasons.setText("完成疗程");
                        }else if(followUpRecord.getStopReasons().equals("2")){
                            mTvStopReasons.setText("死亡");
                        }else if(followUpRecord.getStopReasons().equals("3")){
                            mTvStopReasons.setText("症状缓解");
                        }else {
                            mTvStopReasons.setText("失访");
                        }
                    }
                default:
                    break;
            }

        }
    };

    /**
     * Closes this screen. It takes a View so it can serve as a click handler.
     */
    public void onBack(View v) {
        this.finish();

    }

    /**
     * Adapter over the activity's drugTherapyList field rather than a copy. It is set on the list
     * only after that field has been assigned a non-null list.
     */
    class DrugTherapyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the shared list's current size.
            return drugTherapyList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                // Inflated with a null parent, so the row layout's root layout parameters are not
                // applied from a parent.
                convertView = View.inflate(FollowUpVisitorRecordDetialActivity.this, R.layout.item_drugtherapy_followupdetialactivity, null);
                vh = new ViewHolder();
                vh.mEdtDrugName = (TextView) convertView.findViewById(R.id.tv_drugName_item_followupdetialactivity);
                vh.mEdtDrugDose = (TextView) convertView.findViewById(R.id.tv_drugDose_item_followupdetialactivity);
                vh.mEdtMonad = (TextView) convertView.findViewById(R.id.tv_monad_item_followupdetialactivity);
                vh.mEdtFrequency = (TextView) convertView.findViewById(R.id.tv_frequency_item_followupdetialactivity);

                // The holder is stored on the row so later reuse in the else branch can skip
                // findViewById.
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The position is always below getCount, so it is within the list's bounds.
            DrugTherapy drugTherapy = drugTherapyList.get(position);
            vh.mEdtDrugName.setText(drugTherapy.getDrugName());
            vh.mEdtDrugDose.setText(drugTherapy.getDrugDose());
            vh.mEdtMonad.setText(drugTherapy.getMonad());
            vh.mEdtFrequency.setText(drugTherapy.getFrequency());


            return convertView;
        }

        /**
         * Caches one row's four text views: drug name, dose, unit and frequency.
         */
        class ViewHolder {
            private TextView mEdtDrugName;
            private TextView mEdtDrugDose;
            private TextView mEdtMonad;
            private TextView mEdtFrequency;


        }
    }
}
