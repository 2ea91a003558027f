/*
 * Shows a read-only follow-up table for one patient, split into four collapsible sections.
 * onCreateView binds the views, then initData posts the plan id from the fragment arguments, with
 * a token, to the server. A successful reply is parsed into a FollowUpPlan, and its Patient is
 * stored in a field before message 1001 tells the handler to fill the text views, turning coded
 * fields into display labels. Each section header flips its own boolean flag and switches its body
 * between visible and gone, with an up or down arrow. The views must be bound before the reply
 * arrives, because the handler writes straight into them.
 */
package fenlavo.stormcancerdoctor.fragment.followup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.Doctor;
import fenlavo.stormcancerdoctor.entity.FollowUpPlan;
import fenlavo.stormcancerdoctor.entity.Patient;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;

public class FollowUpTableBasicInfoFragment extends Fragment {
    private List<Doctor> doctorList = new ArrayList<>();
    //查询第几页数据
    private int pageNo = 1;
    private PullToRefreshListView mLvDoctors;
    /**
     * Parsed from the server reply inside the network callback; afterwards only its Patient is
     * read, by the handler.
     */
    private FollowUpPlan followUpPlan;
    /**
     * Written by the network callback just before message 1001 is sent, and read by the handler.
     * It stays null until a reply whose state is not "0" has been parsed.
     */
    private Patient patient;
    private TextView sex;
    private TextView serialNumber;
    private TextView cardId;
    private TextView name;
    private TextView nation;
    private TextView marriage;
    private TextView nativePlace;
    private TextView birthday;
    private TextView unit;
    private TextView address;
    private TextView allergy;
    private TextView clinicalSign;
    private TextView inspectionResult;
    private TextView clinicalDiagnosis;
    private TextView nowTreatment;
    private TextView metastaticSites;
    private TextView reappear;
    private TextView cancleFollowUpReason;
    private TextView deathAddr;
    private TextView deathReason;
    private TextView deathTime;
    String patientId;
    private RelativeLayout mRelaBasicInfo;
    private LinearLayout mLilaBasicInfo;
    private ImageView mIvBasicInfo;
    /**
     * Starts false; each tap on the basic-info header flips it, and its new value decides whether
     * that body is shown or hidden. The three flags below work the same way for their own
     * sections.
     */
    private boolean basicInfoVisiable;
    private RelativeLayout mRelaIllnessInfo;
    private LinearLayout mLilaIllnessInfo;
    private ImageView mIvIllnessInfo;
    private boolean illnessInfoVisiable;
    private RelativeLayout mRelaTreatInfo;
    private LinearLayout mLilaTreatInfo;
    private ImageView mIvTreatInfo;
    private boolean treatInfoVisiable;
    private RelativeLayout mRelaOtherInfo;
    private LinearLayout mLilaOtherInfo;
    private ImageView mIvOtherInfo;
    private boolean otherInfoInfoVisiable;
    /**
     * Root view returned by onCreateView; initView looks up every child through it, so it must be
     * assigned before initView runs.
     */
    private View inflate;
    private SharedPreferencesUtils loginPref;
    /**
     * Read from the arguments in initData and sent as the only request parameter besides the
     * token.
     */
    private String followUpPlanId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_follow_up_table_basic_info, null);
        // Order matters: initView fills the view fields that both the handler and the click
        // listeners use, so it runs before the request starts and before the listeners are
        // attached.
        initView();
        initData();
        initListener();
        return inflate;
    }

    /**
     * Looks up every header, body, arrow and value view by id in the inflated layout. An id
     * missing from the layout leaves its field null, and the handler or a listener would then fail
     * when it touches that field.
     */
    private void initView() {
        mRelaBasicInfo = (RelativeLayout) inflate.findViewById(R.id.rela_basicinfo_followuptablebasicinfofragment);
        mLilaBasicInfo = (LinearLayout) inflate.findViewById(R.id.lila_basicinfo_followuptablebasicinfofragment);
        mIvBasicInfo = (ImageView) inflate.findViewById(R.id.iv_basicinfo_followuptablebasicinfofragment);
        mRelaIllnessInfo = (RelativeLayout) inflate.findViewById(R.id.rela_illnessinfo_followuptablebasicinfofragment);
        mLilaIllnessInfo = (LinearLayout) inflate.findViewById(R.id.lila_illnessinfo_followuptablebasicinfofragment);
        mIvIllnessInfo = (ImageView) inflate.findViewById(R.id.iv_illnessinfo_followuptablebasicinfofragment);
        mRelaTreatInfo = (RelativeLayout) inflate.findViewById(R.id.rela_treatinfo_followuptablebasicinfofragment);
        mLilaTreatInfo = (LinearLayout) inflate.findViewById(R.id.lila_treatinfo_followuptablebasicinfofragment);
        mIvTreatInfo = (ImageView) inflate.findViewById(R.id.iv_treatinfo_followuptablebasicinfofragment);
        mRelaOtherInfo = (RelativeLayout) inflate.findViewById(R.id.rela_otherinfo_followuptablebasicinfofragment);
        mLilaOtherInfo = (LinearLayout) inflate.findViewById(R.id.lila_otherinfo_followuptablebasicinfofragment);
        mIvOtherInfo = (ImageView) inflate.findViewById(R.id.iv_otherinfo_followuptablebasicinfofragment);
        serialNumber = (TextView) inflate.findViewById(R.id.tv_serialNumber_followuptablebasicinfofragment);
        cardId = (TextView) inflate.findViewById(R.id.tv_cardId_followuptablebasicinfofragment);
        name = (TextView) inflate.findViewById(R.id.tv_name_followuptablebasicinfofragment);
        sex = (TextView) inflate.findViewById(R.id.tv_sex_followuptablebasicinfofragment);
        nation = (TextView) inflate.findViewById(R.id.tv_nation_followuptablebasicinfofragment);
        marriage = (TextView) inflate.findViewById(R.id.tv_marriage_followuptablebasicinfofragment);
        nativePlace = (TextView) inflate.findViewById(R.id.tv_nativePlace_followuptablebasicinfofragment);
        birthday = (TextView) inflate.findViewById(R.id.tv_birthday_followuptablebasicinfofragment);
        unit = (TextView) inflate.findViewById(R.id.tv_unit_followuptablebasicinfofragment);
        address = (TextView) inflate.findViewById(R.id.tv_address_followuptablebasicinfofragment);
        allergy = (TextView) inflate.findViewById(R.id.tv_allergy_followuptablebasicinfofragment);
        clinicalSign = (TextView) inflate.findViewById(R.id.tv_clinicalSign_followuptablebasicinfofragment);
        inspectionResult = (TextView) inflate.findViewById(R.id.tv_inspectionResult_followuptablebasicinfofragment);
        clinicalDiagnosis = (TextView) inflate.findViewById(R.id.tv_clinicalDiagnosis_followuptablebasicinfofragment);
        nowTreatment = (TextView) inflate.findViewById(R.id.tv_nowTreatment_followuptablebasicinfofragment);
        metastaticSites = (TextView) inflate.findViewById(R.id.tv_metastaticSites_followuptablebasicinfofragment);
        reappear = (TextView) inflate.findViewById(R.id.tv_reappear_followuptablebasicinfofragment);
        cancleFollowUpReason = (TextView) inflate.findViewById(R.id.tv_cancleFollowUpReason_followuptablebasicinfofragment);
        deathAddr = (TextView) inflate.findViewById(R.id.tv_deathAddr_followuptablebasicinfofragment);
        deathReason = (TextView) inflate.findViewById(R.id.tv_deathReason_followuptablebasicinfofragment);
        deathTime = (TextView) inflate.findViewById(R.id.tv_deathTime_followuptablebasicinfofragment);
    }

    /**
     * Starts the asynchronous load of the follow-up plan; it returns at once, and the result
     * reaches the screen only through the handler. getArguments() must not be null here, so the
     * fragment has to be created with an arguments Bundle holding a followUpPlanId string.
     */
    private void initData() {
        //从arguments中获得followUpPlanId
        followUpPlanId = getArguments().getString("followUpPlanId");
        //获取随访计划请求参数
        Map<String, String> params = new HashMap<>();
        params.put("followUpPlanId", followUpPlanId);
        // md5加密
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getFollowUpPlan", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request is only logged; the views keep whatever the layout shows.
                Log.e("FollowUpPlanDetiActiti", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A state of "0" means failure and only shows a toast; any other value is
                    // treated as success. A missing state or followUpPlan key throws
                    // JSONException, which is caught below, so nothing is displayed.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                    } else {
                        followUpPlan = GsonUtils.parseJsonObjStr(jsonObject.getString("followUpPlan"), FollowUpPlan.class);
                        patient = followUpPlan.getPatient();
                        // The views are not touched here; the work is handed to the handler with
                        // code 1001, so the text is set on the handler's thread rather than the
                        // callback's.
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
     * Created in a field initializer with the no-argument constructor, so it is bound to the
     * Looper of the thread that constructs the fragment. Only code 1001 is handled; any other what
     * value is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    serialNumber.setText(patient.getSerialNumber());
                    cardId.setText(patient.getCardId());
                    name.setText(patient.getName());
                    // Any sex value other than "1", including null, shows the second label; for
                    // example "1" gives 男, and "2" or "0" gives 女.
                    String sexStr = "1".equals(patient.getSex()) ? "男" : "女";
                    sex.setText(sexStr);
                    nation.setText(patient.getNation());
                    // Marriage codes 1 to 3 map to labels. Any other value, such as null or "4",
                    // sets the view to an empty string, replacing the layout text.
                    String marriageStr = "";
                    if ("1".equals(patient.getMarriage())) {
                        marriageStr = "未婚";
                    } else if ("2".equals(patient.getMarriage())) {
                        marriageStr = "已婚";
                    } else if ("3".equals(patient.getMarriage())) {
                        marriageStr = "离异";
                    }
                    marriage.setText(marriageStr);
                    nativePlace.setText(patient.getNativePlace());
                    birthday.setText(patient.getBirthday());
                    unit.setText(patient.getUnit());
                    address.setText(patient.getAddress());
                    allergy.setText(patient.getAllergy());
                    clinicalSign.setText(patient.getClinicalSign());
                    inspectionResult.setText(patient.getInspectionResult());
                    clinicalDiagnosis.setText(patient.getClinicalDiagnosis());
                    // Treatment codes 1 to 5 map to labels, the first with a trailing space; an
                    // unmatched code gives an empty string.
                    String nowTreatmentStr = "";
                    if ("1".equals(patient.getNowTreatment())) {
                        nowTreatmentStr = "手术、姑息手术 ";
                    } else if ("2".equals(patient.getNowTreatment())) {
                        nowTreatmentStr = "中医中药";
                    } else if ("3".equals(patient.getNowTreatment())) {
                        nowTreatmentStr = "免疫治疗";
                    } else if ("4".equals(patient.getNowTreatment())) {
                        nowTreatmentStr = "靶向药物或介入治疗";
                    } else if ("5".equals(patient.getNowTreatment())) {
                        nowTreatmentStr = "其他";
                    }
                    nowTreatment.setText(nowTreatmentStr);
                    metastaticSites.setText(patient.getMetastaticSites());
                    // Without a reappear record this view keeps its layout text. With one, the
                    // first and second times are shown on two lines, so "A" and "B" give "A\nB"; a
                    // null time prints as the text null.
                    if (patient.getReappear() != null) {
                        reappear.setText(patient.getReappear().getFirstTime() + "\n" + patient.getReappear().getSecondTime());
                    }
                    // Reason codes 1 to 4 map to labels, the first again with a trailing space;
                    // unmatched codes give an empty string.
                    String cancleFollowUpReasonStr = "";
                    if ("1".equals(patient.getCancleFollowUpReason())) {
                        cancleFollowUpReasonStr = "死亡 ";
                    } else if ("2".equals(patient.getCancleFollowUpReason())) {
                        cancleFollowUpReasonStr = "移居";
                    } else if ("3".equals(patient.getCancleFollowUpReason())) {
                        cancleFollowUpReasonStr = "拒访";
                    } else if ("4".equals(patient.getCancleFollowUpReason())) {
                        cancleFollowUpReasonStr = "其他";
                    }
                    cancleFollowUpReason.setText(cancleFollowUpReasonStr);
                    // All three death fields are filled only when a death record exists; otherwise
                    // they keep the layout text. The chained ternary maps place codes 1 to 4 and
                    // falls back to an empty string, so "5" shows nothing.
                    if (patient.getDeath() != null) {
                        String deathAddrStr = "1".equals(patient.getDeath().getDeathAddr()) ? "医院" :
                                "2".equals(patient.getDeath().getDeathAddr()) ? "家中" :
                                        "3".equals(patient.getDeath().getDeathAddr()) ? "外地" :
                                                "4".equals(patient.getDeath().getDeathAddr()) ? "其他" : "";
                        deathAddr.setText(deathAddrStr);
                        deathReason.setText(patient.getDeath().getDeathReason());
                        deathTime.setText(patient.getDeath().getDeathTime());
                    }
                    break;
            }
        }
    };

    /**
     * Attaches the same toggle to each of the four section headers. Each header owns one flag, one
     * body and one arrow, so the sections open and close independently of each other.
     */
    private void initListener() {
        mRelaBasicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before it is tested, so the first tap sees true: the body
                // becomes VISIBLE and the arrow shows icon_up. The next tap sets the body to GONE,
                // which also frees its layout space, and shows icon_down.
                basicInfoVisiable = !basicInfoVisiable;
                if (basicInfoVisiable) {
                    mLilaBasicInfo.setVisibility(View.VISIBLE);
                    mIvBasicInfo.setImageResource(R.mipmap.icon_up);
                } else {
                    mLilaBasicInfo.setVisibility(View.GONE);
                    mIvBasicInfo.setImageResource(R.mipmap.icon_down);
                }
            }
        });
        mRelaIllnessInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip-then-test toggle as the basic-info header, applied to the illness
                // section's body and arrow.
                illnessInfoVisiable = !illnessInfoVisiable;
                if (illnessInfoVisiable) {
                    mLilaIllnessInfo.setVisibility(View.VISIBLE);
                    mIvIllnessInfo.setImageResource(R.mipmap.icon_up);
                } else {
                    mLilaIllnessInfo.setVisibility(View.GONE);
                    mIvIllnessInfo.setImageResource(R.mipmap.icon_down);
                }
            }
        });
        mRelaTreatInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle again, for the treatment section; its flag is independent of the
                // other headers.
                treatInfoVisiable = !treatInfoVisiable;
                if (treatInfoVisiable) {
                    mLilaTreatInfo.setVisibility(View.VISIBLE);
                    mIvTreatInfo.setImageResource(R.mipmap.icon_up);
                } else {
                    mLilaTreatInfo.setVisibility(View.GONE);
                    mIvTreatInfo.setImageResource(R.mipmap.icon_down);
                }
            }
        });
        mRelaOtherInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag follows the same first-tap-opens rule as the other three sections.
                otherInfoInfoVisiable = !otherInfoInfoVisiable;
                if (otherInfoInfoVisiable) {
                    mLilaOtherInfo.setVisibility(View.VISIBLE);
                    mIvOtherInfo.setImageResource(R.mipmap.icon_up);
                } else {
                    mLilaOtherInfo.setVisibility(View.GONE);
                    mIvOtherInfo.setImageResource(R.mipmap.icon_down);
                }
            }
        });
    }

}
