/*
 * Shows one patient's record in four collapsible sections. The patient id comes from the fragment
 * arguments and is posted with a token to the server. A successful reply is parsed into a Patient
 * and passed through a Handler message, which fills the TextViews and turns coded values into
 * display labels. Each section header flips a flag that shows or hides its body and swaps the
 * arrow icon. The view lookups must run before the request is sent and before the listeners are
 * set, because the callback, the handler and the listeners all use those fields.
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

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.Patient;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.ToastUtils;

public class MyPatientDetialBasicInfoFragment extends Fragment {


    /**
     * The four flags start false, so the first click on a header sets its flag to true and shows
     * that section, whatever its visibility was before.
     */
    private boolean basicInfoVisiable;
    private boolean illnessInfoVisiable;
    private boolean treatInfoVisiable;
    private boolean otherInfoInfoVisiable;
    private View inflate;
    private RelativeLayout mRelaBasicInfo;
    private LinearLayout mLilaBasicInfo;
    private ImageView mIvBasicInfo;
    private RelativeLayout mRelaIllnessInfo;
    private LinearLayout mLilaIllnessInfo;
    private ImageView mIvIllnessInfo;
    private RelativeLayout mRelaTreatInfo;
    private LinearLayout mLilaTreatInfo;
    private ImageView mIvTreatInfo;
    private RelativeLayout mRelaOtherInfo;
    private LinearLayout mLilaOtherInfo;
    private ImageView mIvOtherInfo;
    /**
     * Written by the network callback just before message 1001 is sent, and read only by the
     * handler when it handles that message.
     */
    private Patient patient;
    private String patientId;

    //病例号
    private TextView serialNumber;
    //身份证号
    private TextView cardId;
    //姓名
    private TextView name;
    //性别
    private TextView sex;
    //民族
    private TextView nation;
    //婚姻状况
    private TextView marriage;
    //籍贯
    private TextView nativePlace;
    //出生年月
    private TextView birthday;
    //工作单位
    private TextView unit;
    //通信地址
    private TextView address;
    //过敏史
    private TextView allergy;
    //临床表现及体征
    private TextView clinicalSign;
    //重要检查结果
    private TextView inspectionResult;
    //临床诊断
    private TextView clinicalDiagnosis;
    //目前治疗
    private TextView nowTreatment;
    //转移部位
    private TextView metastaticSites;
    //癌症复发
    private TextView reappear;
    //脱离随访原因
    private TextView cancleFollowUpReason;
    //死亡地点
    private TextView deathAddr;
    //死亡原因
    private TextView deathReason;
    //死亡时间
    private TextView deathTime;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout params are not taken from the
        // container. The inflated root is kept in a field because initView looks up every child
        // view from it.
        inflate = inflater.inflate(R.layout.fragment_my_patient_detial_basic_info, null);
        // The views must be bound before initData starts the request; otherwise the handler could
        // run while the TextView fields are still null.
        initView();
        initData();
        initListener();
        return inflate;
    }

    /**
     * Binds each section header (RelativeLayout), body (LinearLayout) and arrow icon, plus one
     * TextView per displayed patient field. Every lookup goes through the root view inflated in
     * onCreateView.
     */
    private void initView() {
        mRelaBasicInfo = (RelativeLayout) inflate.findViewById(R.id.rela_basicinfo_MyPatientDetialBasicInfoFragment);
        mLilaBasicInfo = (LinearLayout) inflate.findViewById(R.id.lila_basicinfo_MyPatientDetialBasicInfoFragment);
        mIvBasicInfo = (ImageView) inflate.findViewById(R.id.iv_basicinfo_MyPatientDetialBasicInfoFragment);
        mRelaIllnessInfo = (RelativeLayout) inflate.findViewById(R.id.rela_illnessinfo_MyPatientDetialBasicInfoFragment);
        mLilaIllnessInfo = (LinearLayout) inflate.findViewById(R.id.lila_illnessinfo_MyPatientDetialBasicInfoFragment);
        mIvIllnessInfo = (ImageView) inflate.findViewById(R.id.iv_illnessinfo_MyPatientDetialBasicInfoFragment);
        mRelaTreatInfo = (RelativeLayout) inflate.findViewById(R.id.rela_treatinfo_MyPatientDetialBasicInfoFragment);
        mLilaTreatInfo = (LinearLayout) inflate.findViewById(R.id.lila_treatinfo_MyPatientDetialBasicInfoFragment);
        mIvTreatInfo = (ImageView) inflate.findViewById(R.id.iv_treatinfo_MyPatientDetialBasicInfoFragment);
        mRelaOtherInfo = (RelativeLayout) inflate.findViewById(R.id.rela_otherinfo_MyPatientDetialBasicInfoFragment);
        mLilaOtherInfo = (LinearLayout) inflate.findViewById(R.id.lila_otherinfo_MyPatientDetialBasicInfoFragment);
        mIvOtherInfo = (ImageView) inflate.findViewById(R.id.iv_otherinfo_MyPatientDetialBasicInfoFragment);
        serialNumber = (TextView) inflate.findViewById(R.id.tv_serialNumber_MyPatientDetialBasicInfoFragment);
        cardId = (TextView) inflate.findViewById(R.id.tv_cardId_MyPatientDetialBasicInfoFragment);
        name = (TextView) inflate.findViewById(R.id.tv_name_MyPatientDetialBasicInfoFragment);
        sex = (TextView) inflate.findViewById(R.id.tv_sex_MyPatientDetialBasicInfoFragment);
        nation = (TextView) inflate.findViewById(R.id.tv_nation_MyPatientDetialBasicInfoFragment);
        marriage = (TextView) inflate.findViewById(R.id.tv_marriage_MyPatientDetialBasicInfoFragment);
        nativePlace = (TextView) inflate.findViewById(R.id.tv_nativePlace_MyPatientDetialBasicInfoFragment);
        birthday = (TextView) inflate.findViewById(R.id.tv_birthday_MyPatientDetialBasicInfoFragment);
        unit = (TextView) inflate.findViewById(R.id.tv_unit_MyPatientDetialBasicInfoFragment);
        address = (TextView) inflate.findViewById(R.id.tv_address_MyPatientDetialBasicInfoFragment);
        allergy = (TextView) inflate.findViewById(R.id.tv_allergy_MyPatientDetialBasicInfoFragment);
        clinicalSign = (TextView) inflate.findViewById(R.id.tv_clinicalSign_MyPatientDetialBasicInfoFragment);
        inspectionResult = (TextView) inflate.findViewById(R.id.tv_inspectionResult_MyPatientDetialBasicInfoFragment);
        clinicalDiagnosis = (TextView) inflate.findViewById(R.id.tv_clinicalDiagnosis_MyPatientDetialBasicInfoFragment);
        nowTreatment = (TextView) inflate.findViewById(R.id.tv_nowTreatment_MyPatientDetialBasicInfoFragment);
        metastaticSites = (TextView) inflate.findViewById(R.id.tv_metastaticSites_MyPatientDetialBasicInfoFragment);
        reappear = (TextView) inflate.findViewById(R.id.tv_reappear_MyPatientDetialBasicInfoFragment);
        cancleFollowUpReason = (TextView) inflate.findViewById(R.id.tv_cancleFollowUpReason_MyPatientDetialBasicInfoFragment);
        deathAddr = (TextView) inflate.findViewById(R.id.tv_deathAddr_MyPatientDetialBasicInfoFragment);
        deathReason = (TextView) inflate.findViewById(R.id.tv_deathReason_MyPatientDetialBasicInfoFragment);
        deathTime = (TextView) inflate.findViewById(R.id.tv_deathTime_MyPatientDetialBasicInfoFragment);
    }

    /**
     * The fragment must be created with an arguments Bundle holding "patientId". If no Bundle was
     * set, getArguments() returns null and this line throws.
     */
    private void initData() {
        patientId = getArguments().getString("patientId");
        Map<String, String> params = new HashMap<>();
        params.put("patientId", patientId);
        // The token is computed before it is added to the map, so it covers only the patientId
        // entry. The same map, with the token added, is what gets posted.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/findPatientById", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure the error is only logged, so every TextView keeps the text from the
                // layout and the user gets no message.
                Log.e("MyPatientBasicInfoFrag", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyPatientBasicInfoFrag", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    // A "state" of "0" is the only value treated as failure, and any other value
                    // goes on to parse "patient". If "state" or "patient" is missing, getString
                    // throws JSONException, which is printed below, and nothing is shown.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                    } else {
                        patient = GsonUtils.parseJsonObjStr(jsonObject.getString("patient"), Patient.class);
                        // The UI is not filled here; the patient is handed to the handler, which
                        // runs on the looper it was created with.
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
        // All four listeners follow the same pattern: toggle the flag, then use VISIBLE with the
        // up icon when it is true, and GONE with the down icon when it is false. GONE also removes
        // the body from layout, so the sections below move up.
        mRelaBasicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * Created by the field initializer, so it is bound to the looper of the thread that constructs
     * the fragment. Its handleMessage is where all the TextViews are updated.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1001 is the only code sent by initData, and it is the only case handled here.
                // Any other message is ignored.
                case 1001:
                    serialNumber.setText(patient.getSerialNumber());
                    cardId.setText(patient.getCardId());
                    name.setText(patient.getName());
                    String sexStr = "";
                    // Only "1" gives the male label. Every other value, including null or an empty
                    // string, falls through to the female label.
                    if ("1".equals(patient.getSex())) {
                        sexStr = "男";
                    } else {
                        sexStr = "女";
                    }
                    sex.setText(sexStr);
                    nation.setText(patient.getNation());
                    String marriageStr = "";
                    // Codes "1" to "3" map to unmarried, married and divorced. Any other value,
                    // such as "4" or null, leaves marriageStr empty and clears the field.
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
                    String nowTreatmentStr = "";
                    // Codes "1" to "5" each pick a treatment label. For example, "3" gives the
                    // immunotherapy label, while an unlisted code or null clears the text.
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
                    // When there is no recurrence data, this TextView keeps its layout text.
                    // Otherwise it shows the first and second times on two lines, and a null time
                    // is appended as the text "null".
                    if (patient.getReappear() != null) {
                        reappear.setText(patient.getReappear().getFirstTime() + "\n"
                                + patient.getReappear().getSecondTime());
                    }
                    String cancleFollowUpReasonStr  = "";
                    // Codes "1" to "4" pick the reason for leaving follow-up, with "1" meaning
                    // death. Other values give an empty label.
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
                    // With no death record, none of the three death TextViews is touched. With
                    // one, the place is decoded from codes "1" to "4" (hospital, home, elsewhere,
                    // other), while the reason and time are shown as received.
                    if (patient.getDeath() != null) {
                        String deathAddrStr ="";
                        if ("1".equals(patient.getDeath().getDeathAddr())) {
                            deathAddrStr = "医院";
                        } else if ("2".equals(patient.getDeath().getDeathAddr())) {
                            deathAddrStr = "家中";
                        } else if ("3".equals(patient.getDeath().getDeathAddr())) {
                            deathAddrStr = "外地";
                        } else if ("4".equals(patient.getDeath().getDeathAddr())) {
                            deathAddrStr = "其他";
                        }
                        deathAddr.setText(deathAddrStr);
                        deathReason.setText(patient.getDeath().getDeathReason());
                        deathTime.setText(patient.getDeath().getDeathTime());
                    }
                    break;
            }
        }
    };
}
