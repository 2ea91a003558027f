/*
 * Shows a patient's details and a list of follow-up plan combos, lets the doctor pick one combo
 * and set a discharge time and a last follow-up time, then posts the choice back to the server. At
 * creation, getPlanData and initData each send an asynchronous POST with the intent's patientId to
 * the same endpoint. One callback fills comboList and any saved selection and times; the other
 * fills mPatient. Neither callback touches views; each posts a what code (1009, 1010 or 1011) to
 * mHandler, which updates the widgets. comboId holds the chosen combo's id, which submit sends
 * with both times and a token.
 */
package fenlavo.stormcancerdoctor.view.plan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zl.pickdatalibrary.pickdata.TimePickerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.ComboData;
import fenlavo.stormcancerdoctor.entity.Patient;
import fenlavo.stormcancerdoctor.entity.PlanMessage;
import fenlavo.stormcancerdoctor.util.DateUtils;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.widget.CommonListView;

public class PlanActivity extends AppCompatActivity {

    private ComboData mComboData = new ComboData();
    private int pageNo = 1;
    /**
     * Backs the adapter directly: getCount and getView read this field, so when getPlanData's
     * callback replaces the whole list, the new one appears at the next notifyDataSetChanged.
     */
    private List<PlanMessage> comboList = new ArrayList<PlanMessage>();
    /**
     * Holds the parsed followUpProject after getPlanData, but getView also writes each drawn row's
     * combo into it.
     */
    private PlanMessage mPlanMessag;
    private Patient mPatient ;
    private Button mBtnPlanTime1;
    private Button mBtnPlanTime2;
    private TimePickerView mPvLeaveTimePicker;
    private TimePickerView mPvLastFollowTimePicker;
    /**
     * Created at field initialization so it already exists when initView attaches it, before any
     * combos have arrived.
     */
    private PlanMessageAdapter mAdapter = new PlanMessageAdapter();
    private String patientId;
    /**
     * Id of the selected combo; null until a row is tapped or the saved combo is matched in case
     * 1010, and check() refuses to submit while it is empty.
     */
    private String comboId;
    private CommonListView mLvPlanMessage;
    private String doctorId;
    private String leaveTime;//出院时间
    private String lastFollowTime;//上次随访时间
    private TextView edtDischargeTime;
    private TextView edtLastFollowUpTime;
    private Button btnCancel;
    private Button btnSubmit;
    private SharedPreferencesUtils loginPref;
    private TextView mTv_plan_coding;
    private TextView mTv_plan_id;
    private TextView mTv_plan_name;
    private TextView mTv_plan_sex;
    private TextView mTv_plan_marriage;
    private TextView mTv_plan_nation;
    private TextView mTv_plan_nativePlace;
    private TextView mTv_plan_phone;
    private TextView mTv_plan_barthDay;
    private TextView mTv_plan_workAddress;
    private TextView mTv_plan_home;
    private TextView mTv_plan_allargy;
    /**
     * Saved plan values parsed from followUpProject, kept until case 1010 copies them into the
     * views and the list selection.
     */
    private String savedComboId;
    private String savedLeaveTime;
    private String savedLastFollowTime;
    /**
     * Built at field initialization, so it is bound to the thread that constructs the activity,
     * normally the main thread; network callbacks route all view updates through it by message
     * code.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by initData once mPatient is parsed; fills the header views from it.
                case 1009:
                    mTv_plan_coding.setText(mPatient.getSerialNumber());//编号
                    mTv_plan_id.setText(mPatient.getCardId());//身份证
                    mTv_plan_name.setText(mPatient.getName());//姓名
                    //性别
                    if (!TextUtils.isEmpty(mPatient.getSex())) {
                        // Sex code "1" shows 男 and any other non-empty code shows 女; an empty
                        // value leaves the view unchanged.
                        if(mPatient.getSex().equals("1")){
                            mTv_plan_sex.setText("男");
                        } else {
                            mTv_plan_sex.setText("女");
                        }
                    }
                    mTv_plan_nation.setText(mPatient.getNation());//民族
                    //婚姻
                    if (!TextUtils.isEmpty(mPatient.getMarriage())) {
                        // Marriage code "1" shows 未婚, "2" shows 已婚, and any other non-empty code
                        // shows 离异; empty leaves the view unchanged.
                        if (mPatient.getMarriage().equals("1")) {
                            mTv_plan_marriage.setText("未婚");
                        } else if (mPatient.getMarriage().equals("2")) {
                            mTv_plan_marriage.setText("已婚");
                        } else {
                            mTv_plan_marriage.setText("离异");
                        }
                    }
                    mTv_plan_nativePlace.setText(mPatient.getNativePlace());//籍贯
                    mTv_plan_phone.setText(mPatient.getMobile());//电话
                    mTv_plan_barthDay.setText(mPatient.getBirthday());//出生日期
                    mTv_plan_workAddress.setText(mPatient.getUnit());//工作单位
                    mTv_plan_home.setText(mPatient.getAddress());//居住地址
                    mTv_plan_allargy.setText(mPatient.getAllergy());//过敏源
                    mAdapter.notifyDataSetChanged();
                    break;
                // Posted by getPlanData when the server returned state "1", meaning a saved plan
                // exists; restores its times and its combo.
                case 1010:
                    edtLastFollowUpTime.setText(savedLastFollowTime);
                    edtDischargeTime.setText(savedLeaveTime);

                    // Scans every combo without breaking, so if the saved id appears more than
                    // once the last match is selected. For example, if the saved id belongs to the
                    // third item, comboId is set and position 2 is highlighted.
                    for (int i = 0; i < comboList.size(); i++) {
                        String comboids = comboList.get(i).getId();
                        if (comboids.equals(savedComboId)){
                            comboId = savedComboId;
                            mAdapter.setSelectedPosition(i);
                        }
                    }
                    break;
                // Posted when state is "0": there is no saved plan, so only the freshly parsed
                // combo list needs redrawing.
                case 1011:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        getPlanData();//接受跳转Intent中的Id，再用此ID获取
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mLvPlanMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes comboList directly because the adapter draws rows straight
                // from that list.
                comboId = comboList.get(position).getId().toString();
                mAdapter.setSelectedPosition(position);
            }
        });

        edtDischargeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The discharge field and its calendar button (mBtnPlanTime1) both open the same
                // picker.
                mPvLeaveTimePicker.show();
            }
        });

        mBtnPlanTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPvLeaveTimePicker.show();
            }
        });

        mPvLeaveTimePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                /**
                 * 设置选中时间，其中date转化为字符串格式
                 */
                edtDischargeTime.setText(DateUtils.date2String(date, "yyyy-MM-dd HH:mm"));
            }
        });

        edtLastFollowUpTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last follow-up field and mBtnPlanTime2 share this picker.
                mPvLastFollowTimePicker.show();
            }
        });

        mBtnPlanTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPvLastFollowTimePicker.show();
            }
        });

        mPvLastFollowTimePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                /**
                 * 设置选中时间
                 */
                edtLastFollowUpTime.setText(DateUtils.date2String(date, "yyyy-MM-dd HH:mm"));
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen without setting a result.
                onBack(v);
            }
        });
    }

    private void submit() {
        // The times are read from the views at submit, so check() sees what is on screen now.
        leaveTime = edtDischargeTime.getText().toString().trim();
        lastFollowTime = edtLastFollowUpTime.getText().toString().trim();
        // check() returns true when input is missing; it has already shown a toast, so the method
        // just stops.
        if (check()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientId", patientId);
        params.put("comboId", comboId);
        params.put("leaveTime", leaveTime);
        // lastFollowTime is sent even when empty, since check() only requires comboId and
        // leaveTime.
        params.put("lastFollowTime", lastFollowTime);
        /***********请求接口获取token************/
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.1:7070/stormcancer/api/saveFollowUpProject", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("NewFollowUpPlanActivity", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("NewFollowUpPlanActivity", response.toString());
                    JSONObject object = new JSONObject(response);
                    // State "0" keeps the screen open with a failure toast; any other state
                    // returns RESULT_OK and closes. A missing state key throws a JSONException,
                    // which is caught and printed, so the screen also stays open.
                    if (object.getString("state").equals("0")) {
                        ToastUtils.showShort(PlanActivity.this, "保存信息失败");
                    } else {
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
     * Returns true when submission must stop. comboId is checked before leaveTime, so at most one
     * toast appears, naming the first missing input.
     */
    private boolean check() {
        boolean isEmpty = false;
        if(TextUtils.isEmpty(comboId)) {
            ToastUtils.showShort(this, "请选中计划套餐");
            isEmpty = true;
            return isEmpty;
        }
        if (TextUtils.isEmpty(leaveTime)){
            ToastUtils.showShort(this, "出院时间不能为空");
            return isEmpty = true;
        }
        return isEmpty;
    }

    /**
     * Reads patientId into the field that submit later sends, loads doctorId from the login
     * preferences, and requests the combo list and any saved plan for this patient.
     */
    private void getPlanData() {
        patientId = getIntent().getStringExtra("patientId");
        Log.d("pppppppppppp", patientId);
        loginPref = new SharedPreferencesUtils(
                getSharedPreferences("loginPref", MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("patientId", patientId);
        /***********请求接口获取token************/
                String token = MD5Utils.getToken(params);
                params.put("token", token);
                OkHttpClientManager.postAsyn("https://203.0.113.1:7070/stormcancer/api/getFollowUpProject", params, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("PlanActivity", "网络请求失败");
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("FollowUpPlanDetialActi", response.toString());
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("state");
                            // State "1": parse the combo list, the saved followUpProject and its
                            // times, then the id of its nested combo object.
                            if (status.equals("1")) {
                                comboList = GsonUtils.parseJsonArrStr(jsonObject.getString("comboList").toString(),
                                        new TypeToken<List<PlanMessage>>() {
                                        }.getType());
                                mPlanMessag = GsonUtils.parseJsonObjStr(jsonObject.getString("followUpProject"), PlanMessage.class);
                                savedLeaveTime = mPlanMessag.getLeaveTime();
                                savedLastFollowTime = mPlanMessag.getLastFollowTime();
                                // Reads followUpProject.combo.id from the raw JSON; if either
                                // object is missing, getJSONObject throws, the catch below prints
                                // it, and no 1010 message is sent.
                                JSONObject jsonObject2 = jsonObject.getJSONObject("followUpProject").getJSONObject("combo");
                                savedComboId = jsonObject2.getString("id");
                                Log.e("FollowUpPlanDetialActi", savedComboId.toString());
                                Message message1 = Message.obtain();
                                message1.what = 1010;
                                mHandler.sendMessage(message1);
                            }
                            // State "0": only the combo list is parsed. Any other state posts
                            // nothing, and the list stays as it was.
                            if (status.equals("0")) {
                                comboList = GsonUtils.parseJsonArrStr(jsonObject.getString("comboList").toString(),
                                        new TypeToken<List<PlanMessage>>() {
                                        }.getType());
                                Message message = Message.obtain();
                                message.what = 1011;
                                mHandler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

    /**
     * Sends the same request as getPlanData, but uses only the patient object from the reply. The
     * patientId here is a local variable and leaves the field untouched.
     */
    private void initData() {
        String patientId = getIntent().getStringExtra("patientId");
        Log.d("pppppppppppp", patientId);
        loginPref = new SharedPreferencesUtils(
                getSharedPreferences("loginPref", MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("patientId", patientId);
                //请求接口获取token
                String token = MD5Utils.getToken(params);
                params.put("token", token);
                OkHttpClientManager.postAsyn("https://203.0.113.1:7070/stormcancer/api/getFollowUpProject", params, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("PlanActivity", "网络请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("FollowUpPlanDetialActi", response.toString());
                            JSONObject jsonObject = new JSONObject(response);
                            // The value is discarded, but the call still throws if state is
                            // missing, which skips parsing the patient and sending message 1009.
                            jsonObject.getString("state");
                            mPatient = GsonUtils.parseJsonObjStr(jsonObject.getString("patient"), Patient.class);
                            Message message = Message.obtain();
                            message.what = 1009;
                            mHandler.sendMessage(message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Binds the header views, the form views and the list, then builds both time pickers. The
     * adapter is attached while comboList is still empty, and handler messages refresh it later.
     */
    private void initView() {
        //顶部患者个人基本信息控件
        mTv_plan_coding = (TextView)findViewById(R.id.tv_plan_coding);
        mTv_plan_id = (TextView)findViewById(R.id.tv_plan_id);
        mTv_plan_name = (TextView)findViewById(R.id.tv_plan_name);
        mTv_plan_sex = (TextView)findViewById(R.id.tv_plan_sex);
        mTv_plan_marriage = (TextView)findViewById(R.id.tv_plan_marriage);
        mTv_plan_nation = (TextView)findViewById(R.id.tv_plan_nation);
        mTv_plan_nativePlace = (TextView)findViewById(R.id.tv_plan_nativePlace);
        mTv_plan_phone = (TextView)findViewById(R.id.tv_plan_phone);
        mTv_plan_barthDay = (TextView)findViewById(R.id.tv_plan_barthDay);
        mTv_plan_workAddress = (TextView)findViewById(R.id.tv_plan_workAddress);
        mTv_plan_home = (TextView)findViewById(R.id.tv_plan_home);
        mTv_plan_allargy = (TextView)findViewById(R.id.tv_plan_allargy);
        //计划套餐创建随访编辑页控件
        btnSubmit = (Button) findViewById(R.id.btn_plan_submit);
        btnCancel = (Button) findViewById(R.id.btn_plan_cancel);
        edtDischargeTime = (TextView) findViewById(R.id.ed_plan_dischargeTime);//出院时间TextView
        edtLastFollowUpTime = (TextView) findViewById(R.id.ed_plan_lastFollowUpTime);//上次随访时间TextView
        mLvPlanMessage = (CommonListView) findViewById(R.id.lv_choicePlan_planActivity);
        mBtnPlanTime1 = (Button) findViewById(R.id.btn_plan_time1);//出院时间的日历按钮
        mBtnPlanTime2 = (Button) findViewById(R.id.btn_plan_time2);//上次随访时间的日历按钮
        //选择随访方案获取适配器绑定
        if (comboList != null) {
            mLvPlanMessage.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        /**
         * 时间选择控件       PvTimePicker对象
         */
        mPvLeaveTimePicker = new TimePickerView(this, TimePickerView.Type.ALL);//构造器有个type变量，控制年月日时分秒选择哪些显示
        // Each picker opens on the current date and time.
        mPvLeaveTimePicker.setTime(new Date());//设置默认时间
        mPvLeaveTimePicker.setCyclic(true);//循环滚动效果
        mPvLeaveTimePicker.setCancelable(true);
        mPvLeaveTimePicker.setCancelVisible(true);//设置是否显示取消键
        /**
         *时间选择控件            PvTimePicker对象
         */
        mPvLastFollowTimePicker = new TimePickerView(this, TimePickerView.Type.ALL);//构造器有个type变量，控制年月日时分秒选择哪些显示
        mPvLastFollowTimePicker.setTime(new Date());
        mPvLastFollowTimePicker.setCyclic(true);//循环滚动效果
        mPvLastFollowTimePicker.setCancelable(true);
        mPvLastFollowTimePicker.setCancelVisible(true);//设置是否显示取消键
    }
    /**
     * Public with a View parameter so it can also serve as a click handler; the cancel button
     * calls it directly.
     */
    public void onBack(View view){
        finish();
    }
    /**
     * Draws each combo as a numbered card and highlights the row at selectedPosition.
     */
    class PlanMessageAdapter extends BaseAdapter{
        /**
         * Starts at -2, which matches no row because positions begin at 0, so nothing is
         * highlighted until a selection is made.
         */
        private int selectedPosition = -2;

        /**
         * Every selection change triggers a full redraw, so the old row loses its highlight and
         * the new one gains it.
         */
        public void setSelectedPosition(int position){
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return comboList.size();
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
            ViewHolder viewHolder;
            // A new row is inflated only when there is no view to recycle; the holder is stored as
            // its tag so recycled rows skip the findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(PlanActivity.this, R.layout.activity_plan_items, null);
                viewHolder = new ViewHolder();
                viewHolder.tvDisableType = (TextView) convertView.findViewById(R.id.list_item_plan_type);
                viewHolder.tvPlanName = (TextView) convertView.findViewById(R.id.list_item_plan_name);
                viewHolder.tvPlanContent = (TextView) convertView.findViewById(R.id.list_item_plan_content);
                viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.list_item_plan_time);
                viewHolder.lyItemBg = (LinearLayout) convertView.findViewById(R.id.ly_plan_item_bg);
                viewHolder.lyTitleBg = (LinearLayout) convertView.findViewById(R.id.ly_title_item_bg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Stores the row's combo in the activity's mPlanMessag field, replacing whatever that
            // field held.
            mPlanMessag = comboList.get(position);
            // Labels are numbered from 1: position 0 shows 套餐1, position 1 shows 套餐2.
            viewHolder.tvDisableType.setText("套餐" + (position + 1) + "");
            // Concatenating with an empty string turns a null name into the text "null" rather
            // than failing.
            viewHolder.tvPlanName.setText(""+mPlanMessag.getName());
            viewHolder.tvDescription.setText(""+mPlanMessag.getDescription());
            viewHolder.tvPlanContent.setText(""+mPlanMessag.getContent());
            //选中item显示的背景样式设置
            if (selectedPosition == position) {
                viewHolder.lyItemBg.setBackgroundResource(R.drawable.bg_list_items_plan2);
                viewHolder.lyTitleBg.setBackgroundResource(R.drawable.bg_plan_title_blue);
            } else {
                viewHolder.lyItemBg.setBackgroundResource(R.drawable.bg_list_items_plan);
                viewHolder.lyTitleBg.setBackgroundResource(R.drawable.bg_plan_title_blue1);
            }
            return convertView;
        }
        /**
         * Caches the six child views of one inflated row so getView can reuse them.
         */
        class ViewHolder {
            TextView tvDisableType;
            TextView tvPlanName;
            TextView tvPlanContent;
            TextView tvDescription;
            LinearLayout lyItemBg;
            LinearLayout lyTitleBg;
        }
    }
}
