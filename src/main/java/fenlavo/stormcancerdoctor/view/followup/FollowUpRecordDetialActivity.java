/*
 * Shows one follow-up record read-only. onCreate binds the views, then initData posts the record
 * id with a token to the getFollowUpRecord API. On a successful reply, the callback parses the
 * nested followUpRecord JSON into the followUpRecord field and sends message 1001 to handler,
 * which fills the views on the main thread. Coded fields arrive as numeric strings and are mapped
 * to Chinese labels: follow-up type, symptoms, lifestyle advice, guidance content and stop reason.
 * The drug list is shown through DrugTherapyAdapter, which reads the shared drugTherapyList field.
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
 * Screen for a single follow-up record; the record id comes in through the launching intent's
 * "followUpRecordId" extra.
 */
public class FollowUpRecordDetialActivity extends BaseActivity {
    /**
     * 姓名(Name):
     */
    private TextView mTvName;
    /**
     * 联系电话(TEL)：
     */
    private TextView mTvPhone;
    /**
     * 住址(ADDRESS)：
     */
    private TextView mTvAddress;
    /**
     * 随访日期
     */
    private TextView mTvProjectBeginDate;
    /**
     * 随访方式
     */
    private TextView mTvFollowUpType;
    /**
     * KPS评分
     */
    private TextView mTvKps;
    /**
     * 体温(T)℃
     */
    private TextView mTvTemperature;
    /**
     * 脉率(P)次/min
     */
    private TextView mTvPulseRate;
    /**
     * 呼吸频率(R)次/min
     */
    private TextView mTvRespiratoryRate;
    /**
     * 血压(BP)
     */
    private TextView mTvBloodPressure;
    /**
     * 症状和证候:
     */
    private TextView mTvSymptomsSyndromes;
    /**
     * 生活方式指导:
     */
    private TextView mTvLifestyleCounselling;
    /**
     * 用药情况
     */
    private ListView mLvDrugTherapy;

    //不良反应
    private TextView mTvUntowardEffect;
    //麻醉
    private TextView mTvStupefacient;
    //并发症
    private TextView mTvComplication;
    //处理意见
    private TextView mTvTreatmentSuggestion;
    //本次指导内容
    private TextView mTvGuidanceContent;
    //随访终止原因
    private TextView mTvStopReasons;
    /**
     * Drug rows for the list. handler replaces this list with the record's own, and
     * DrugTherapyAdapter reads it on every getCount and getView, so the adapter sees whichever
     * list this field currently holds.
     */
    private List<DrugTherapy> drugTherapyList = new ArrayList<>();
    /**
     * Created only once a non-null drug list has arrived from the server.
     */
    private DrugTherapyAdapter drugTherapyAdapter;
    /**
     * Written by the network callback and read by handler after message 1001; the message carries
     * no data, so this field is the hand-off between them.
     */
    private FollowUpRecord followUpRecord;
    /**
     * Kept after initData so the requested id stays available for the activity's lifetime.
     */
    private String followUpRecordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_record_detial);

        // Views must be looked up before the request starts, because the response path ends in
        // handler writing into them.
        initView();
        initData();

    }

    private void initView() {
        mTvName = (TextView) findViewById(R.id.tv_Name_followupRecordDetialActivity);
        mTvPhone = (TextView) findViewById(R.id.tv_tel_followupRecordDetialActivity);
        mTvAddress = (TextView) findViewById(R.id.tv_address_followupRecordDetialActivity);
        mTvProjectBeginDate = (TextView) findViewById(R.id.tv_projectBeginDate_followupRecordDetialActivity);
        mTvFollowUpType = (TextView) findViewById(R.id.tv_followupMethod_followupRecordDetialActivity);
        mTvKps = (TextView) findViewById(R.id.tv_kps_followupRecordDetialActivity);
        mTvTemperature = (TextView) findViewById(R.id.tv_temperature_followupRecordDetialActivity);
        mTvPulseRate = (TextView) findViewById(R.id.tv_pulseRate_followupRecordDetialActivity);
        mTvRespiratoryRate = (TextView) findViewById(R.id.tv_respiratoryRate_followupRecordDetialActivity);
        mTvSymptomsSyndromes = (TextView) findViewById(R.id.tv_symptomsSyndromes_followupRecordDetialActivity);
        mTvLifestyleCounselling = (TextView) findViewById(R.id.tv_lifestyleCounselling_followupRecordDetialActivity);
        mTvBloodPressure = (TextView) findViewById(R.id.tv_bloodPressure_followupRecordDetialActivity);
        mLvDrugTherapy = (ListView) findViewById(R.id.lv_drugTherapieList_followupRecordDetialActivity);
        mTvUntowardEffect = (TextView) findViewById(R.id.tv_untowardEffect_followupRecordDetialActivity);
        mTvStupefacient = (TextView) findViewById(R.id.tv_stupefacient_followupRecordDetialActivity);
        mTvComplication = (TextView) findViewById(R.id.tv_complication_followupRecordDetialActivity);
        mTvTreatmentSuggestion = (TextView) findViewById(R.id.tv_treatmentSuggestion_followupRecordDetialActivity);
        mTvGuidanceContent = (TextView) findViewById(R.id.tv_guidanceContent_followupRecordDetialActivity);
        mTvStopReasons = (TextView) findViewById(R.id.tv_stopReasons_followupRecordDetialActivity);
    }

    private void initData() {
        // The caller passes the id as a string extra; it is both logged and sent as the only
        // request parameter besides the token.
        followUpRecordId = getIntent().getStringExtra("followUpRecordId");
        Log.e("RecordId-------", followUpRecordId.toString());
        Map<String, String> params = new HashMap<>();
        params.put("followUpRecordId", followUpRecordId);
        // The token is computed while the map holds only followUpRecordId and is added afterwards,
        // so it is not part of its own input.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        // Asynchronous POST: the result comes back through the callback below, not as a return
        // value, so initData returns before any view is filled.
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getFollowUpRecord", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a network failure only a log line is written; the views keep their layout
                // defaults and no toast is shown.
                Log.e("FollowUpRecordDetialAct", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("FollowUpRecordDetialAct", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    // A state of "0" means the server could not supply the record and a short
                    // toast is shown; any other state is treated as success. A missing "state" or
                    // "followUpRecord" key makes getString throw a JSONException, caught below.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(FollowUpRecordDetialActivity.this, "获取信息失败");
                    } else {
                        // Parses the nested object, then posts message 1001 so the view updates
                        // run on handler's thread rather than on the callback's.
                        followUpRecord = GsonUtils.parseJsonObjStr(jsonObject.getString("followUpRecord"), FollowUpRecord.class);
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);

                    }

                } catch (JSONException e) {
                    // Malformed JSON is only printed to the log; nothing is shown to the user and
                    // no message is sent.
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Created without a Looper argument while the activity is constructed, so it is tied to the
     * main thread's looper and handleMessage may touch views. Only what == 1001 is handled; any
     * other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // Patient details are reached through the record's follow-up plan, so both the
                    // plan and the patient must be present in the parsed JSON before these three
                    // lines run.
                    mTvName.setText(followUpRecord.getFollowUpPlan().getPatient().getName());
                    mTvPhone.setText(followUpRecord.getFollowUpPlan().getPatient().getMobile());
                    mTvAddress.setText(followUpRecord.getFollowUpPlan().getPatient().getAddress());
                    // The date view shows the record's actual achieved date.
                    mTvProjectBeginDate.setText(followUpRecord.getActualAchieveDate());
                    //随访类型 1：电话随访 2：入户随访 其他：门诊随访
                    if (!TextUtils.isEmpty(followUpRecord.getFollowUpType())) {
                        // An empty type leaves the view untouched; the checks run only for a
                        // non-empty value.
                        if (followUpRecord.getFollowUpType().equals("1")) {
                            mTvFollowUpType.setText("电话随访");
                        } else if (followUpRecord.getFollowUpType().equals("2")) {
                            mTvFollowUpType.setText("入户随访");
                        } else {
                            mTvFollowUpType.setText("门诊随访");
                        }
                    }
                    mTvKps.setText(followUpRecord.getKps());
                    // Each vital sign keeps its label even when the value is empty; otherwise the
                    // value is appended. For example, a temperature of "36.5" shows as "体温(T)
                    // °C：36.5", and pulse, respiration and blood pressure follow the same pattern.
                    if (TextUtils.isEmpty(followUpRecord.getTemperature())) {
                        mTvTemperature.setText("体温(T) °C：");
                    } else {
                        mTvTemperature.setText("体温(T) °C：" + followUpRecord.getTemperature());
                    }
                    if (TextUtils.isEmpty(followUpRecord.getPulseRate())) {
                        mTvPulseRate.setText("脉率(P) 次/min：");
                    } else {
                        mTvPulseRate.setText("脉率(P) 次/min：" + followUpRecord.getPulseRate());
                    }
                    if (TextUtils.isEmpty(followUpRecord.getRespiratoryRate())) {
                        mTvRespiratoryRate.setText("呼吸频率(R) 次/min：");
                    } else {
                        mTvRespiratoryRate.setText("呼吸频率(R) 次/min：" + followUpRecord.getRespiratoryRate());
                    }
                    if (TextUtils.isEmpty(followUpRecord.getBloodPressure())) {
                        mTvBloodPressure.setText("血压(BP)kPa:");
                    } else {
                        mTvBloodPressure.setText("血压(BP)kPa:" + followUpRecord.getBloodPressure());
                    }
                    //随访症状 1：无症状  2：咳嗽咳痰   3：发冷发热   4：咯血或血痰  5：呕血或咖啡色胃内容物   6：恶心呕吐7：胸闷胸痛  8：体差乏力9：体重下降  10：焦虑忧郁11：关节酸痛  12：头晕头痛   13：失眠 14：视物模糊   15：皮肤瘙痒或皮疹16：听力下降   17：全身酸痛  18：其他 (多选，逗号分隔)
                    if (!TextUtils.isEmpty(followUpRecord.getSymptomsSyndromes())) {
                        // Codes are split on commas with no trimming, so " 2" would not match case
                        // "2" and would be skipped, as is any code outside 1–18. For example,
                        // "2,7" yields "咳嗽咳痰，胸闷胸痛，", each label followed by its full-width
                        // separator.
                        String[] symptomCodes = followUpRecord.getSymptomsSyndromes().split(",");
                        StringBuffer sbSs = new StringBuffer();
                        for (int i = 0; i < symptomCodes.length; i++) {
                            String symptomCode = symptomCodes[i];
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
                                    sbSs.append("咯血或血痰，");
                                    break;
                                case "5":
                                    sbSs.append("呕血或咖啡色胃内容物，");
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
                        // Set only for a non-empty code string; otherwise the view keeps its
                        // layout text.
                        mTvSymptomsSyndromes.setText(sbSs.toString());
                    }
                    //生活方式指导
                    mTvLifestyleCounselling.setText(followUpRecord.getLifestyleCounselling());

                    // The raw code string set just above stays only when it is empty; otherwise it
                    // is replaced by the decoded labels. For example, "1,5" becomes "戒烟戒酒,适当锻炼,",
                    // and unknown codes are dropped.
                    if (!TextUtils.isEmpty(followUpRecord.getLifestyleCounselling())) {
                        String[] lifestyleCodes = followUpRecord.getLifestyleCounselling().split(",");
                        StringBuffer sbLf = new StringBuffer();
                        for (int i = 0; i < lifestyleCodes.length; i++) {
                            String lifestyleCode = lifestyleCodes[i];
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
                        // The buffer is passed directly, since TextView accepts any CharSequence.
                        mTvLifestyleCounselling.setText(sbLf);
                    }
                    //用药情况
                    drugTherapyList = followUpRecord.getDrugTherapieList();
                    // A record without a drug list leaves the ListView with no adapter, so it
                    // stays empty.
                    if (drugTherapyList != null) {
                        // The adapter reads the field assigned just above, so it has to be created
                        // after that assignment.
                        drugTherapyAdapter = new DrugTherapyAdapter();
                        mLvDrugTherapy.setAdapter(drugTherapyAdapter);
                    }
                    //不良反应
                    mTvUntowardEffect.setText(followUpRecord.getUntowardEffect());
                    //麻醉
                    mTvStupefacient.setText(followUpRecord.getStupefacient());
                    //并发症
                    mTvComplication.setText(followUpRecord.getComplication());
                    //处理意见
                    mTvTreatmentSuggestion.setText(followUpRecord.getTreatmentSuggestion());
                    //本次指导内容
                    if (!TextUtils.isEmpty(followUpRecord.getGuidanceContent())) {
                        //1:转归2：进行随访 3：家庭病床 4：再次住院 5：转社区医院6：转上医院7：其他
                        if (followUpRecord.getGuidanceContent().equals("1")) {
                            // Codes 1 to 7 each map to a label; any other non-empty value leaves
                            // the view unchanged, and so does an empty one, which skips the
                            // checks.
                            mTvGuidanceContent.setText("转归");
                        } else if (followUpRecord.getGuidanceContent().equals("2")) {
                            mTvGuidanceContent.setText("进行随访");
                        } else if (followUpRecord.getGuidanceContent().equals("3")) {
                            mTvGuidanceContent.setText("家庭病床");
                        } else if (followUpRecord.getGuidanceContent().equals("4")) {
                            mTvGuidanceContent.setText("再次住院");
                        } else if (followUpRecord.getGuidanceContent().equals("5")) {
                            mTvGuidanceContent.setText("转社区医院");
                        } else if (followUpRecord.getGuidanceContent().equals("6")) {
                            mTvGuidanceContent.setText("转上医院");
                        } else if (followUpRecord.getGuidanceContent().equals("7")) {
                            mTvGuidanceContent.setText("其他");
                        }
                    }

                    //随访终止原因
                    if (!TextUtils.isEmpty(followUpRecord.getStopReasons())) {
                        //1:完成疗程 2：死亡 3：症状缓解 其他：失访
                        if (followUpRecord.getStopReasons().equals("1")) {
                            // An empty stop reason skips the checks and leaves the view as laid
                            // out.
                            mTvStopReasons.setText("完成疗程");
                        } else if (followUpRecord.getStopReasons().equals("2")) {
                            mTvStopReasons.setText("死亡");
                        } else if (followUpRecord.getStopReasons().equals("3")) {
                            mTvStopReasons.setText("症状缓解");
                        } else {
                            mTvStopReasons.setText("失访");
                        }

                    }
                    break;
            }
        }
    };


    /**
     * Closes the screen. It takes a View so it matches the click-handler signature.
     */
    public void onBack(View v) {
        this.finish();
    }

    /**
     * Binds each DrugTherapy to a row of four text views holding the drug name, dose, monad and
     * frequency, reading positions straight from drugTherapyList.
     */
    class DrugTherapyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes straight from the shared field, which is non-null whenever this
            // adapter exists, because the adapter is only created after a non-null check.
            return drugTherapyList.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or id is exposed; rows are bound in getView from drugTherapyList by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Inflates the row and looks up its views only when the ListView offers no recycled
            // row. Recycled rows carry their ViewHolder as the tag, which saves four findViewById
            // calls per bind.
            if (convertView == null) {
                convertView = View.inflate(FollowUpRecordDetialActivity.this, R.layout.item_drugtherapy_followupdetialactivity, null);
                vh = new ViewHolder();
                vh.mEdtDrugName = (TextView) convertView.findViewById(R.id.tv_drugName_item_followupdetialactivity);
                vh.mEdtDrugDose = (TextView) convertView.findViewById(R.id.tv_drugDose_item_followupdetialactivity);
                vh.mEdtMonad = (TextView) convertView.findViewById(R.id.tv_monad_item_followupdetialactivity);
                vh.mEdtFrequency = (TextView) convertView.findViewById(R.id.tv_frequency_item_followupdetialactivity);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // All four fields are set on each bind, so text left over from a recycled row's
            // previous position is overwritten.
            DrugTherapy drugTherapy = drugTherapyList.get(position);
            vh.mEdtDrugName.setText(drugTherapy.getDrugName());
            vh.mEdtDrugDose.setText(drugTherapy.getDrugDose());
            vh.mEdtMonad.setText(drugTherapy.getMonad());
            vh.mEdtFrequency.setText(drugTherapy.getFrequency());
            return convertView;
        }

        /**
         * Holds a row's four views; it is stored on the row through setTag and read back on reuse.
         */
        class ViewHolder {
            private TextView mEdtDrugName;
            private TextView mEdtDrugDose;
            private TextView mEdtMonad;
            private TextView mEdtFrequency;

        }

    }
}
