/*
 * Collects one follow-up record from a form and posts it to the server. The form has vital-sign
 * text boxes, radio groups that each store a code string, checkbox grids that build
 * comma-terminated code lists, and an editable list of drug rows. onCreateView inflates the
 * layout, then runs initView, initData and initListener in that order, and the listeners write the
 * user's choices into the fragment's fields as they happen. The host calls submit, and optionally
 * setKps before it. submit reads the boxes, joins the code lists, flattens the drug rows into
 * indexed keys, adds a token from MD5Utils and posts everything asynchronously. If the response
 * state is anything other than "0", the server's message is shown and the host activity finishes.
 */
package fenlavo.stormcancerdoctor.fragment.followup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.followupplanchild.DrugTherapy;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.ToastUtils;

public class FollowUpTableUpInfoFragment extends Fragment {

    /**
     * Root view returned from onCreateView. Every findViewById in initView and in the listener
     * setup goes through it, so those methods only work after inflation has assigned it.
     */
    private View inflate;

    /**
     * 随访计划ID
     */
    private String followUpPlanId;

    /**
     * 随访方式
     */
    private String followUpType = "";

    /**
     * 随访执行人
     */
    private String supervisoryPersonnel = "1";

    /**
     * 体温
     */
    private String temperature = "";

    /**
     * 心率
     */
    private String pulseRate = "";

    /**
     * 呼吸
     */
    private String respiratoryRate = "";

    /**
     * 血压
     */
    private String bloodPressure = "";


    /**
     * 症状体征
     */
    private String symptomsSyndromes = "";

    /**
     * 其他症状体征
     */
    private String otherSymptoms = "";

    /**
     * 生活方式指导
     */
    private String lifestyleCounselling = "";

    /**
     * 其他指导
     */
    private String otherCounselling = "";

    /**
     * 药物使用
     */
    private String stupefacient = "";

    /**
     * 不良反应
     */
    private String untowardEffect = "";

    /**
     * 并发症
     */
    private String complication = "";

    /**
     * 随访指导内容
     */
    private String guidanceContent = "";

    /**
     * 其他随访指引
     */
    private String otherContent = "";

    /**
     * 处理意见
     */
    private String treatmentSuggestion;

    /**
     * 停止治疗理由
     */
    private String stopReasons = "";

    /**
     * Stays empty until the host calls setKps, and submit sends whatever it holds at that moment.
     * If setKps is never called, an empty string is posted under "kps".
     */
    private String kps = "";

    /**
     * These text boxes are only read in submit, where each value is trimmed. Whatever they hold at
     * that moment is sent, and an empty box posts an empty string.
     */
    private EditText mEdttemperature;
    private EditText mEdtpulseRate;
    private EditText mEdtrespiratoryRate;
    private EditText mEdtbloodPressure;
    private EditText mEdtstupefacient;
    private EditText mEdtuntowardEffect;
    private EditText mEdtcomplication;
    private EditText mEdttreatmentSuggestion;
    /**
     * Shows one input row per entry of drugTherapyList through DrugTherapyAdapter. It starts with
     * the single row that initData seeds.
     */
    private ListView mLvDrugTherapy;
    /**
     * Each radio group has a listener that maps the checked button id to a digit string in one
     * field. An id the switch does not list leaves the field unchanged. A group the user never
     * touches sends its field's initial value: "" for most, and "1" for supervisoryPersonnel.
     */
    private RadioGroup mRgFollowupWay;
    private RadioGroup mRgSupervisor;
    private RadioGroup mRgGuideContent;
    private RadioGroup mRgCessationTreatment;
    //药物治疗List
    private List<DrugTherapy> drugTherapieList;
    //药物治疗Adapter
    private DrugTherapyAdapter drugTherapyAdapter;

    /**
     * Backing list for DrugTherapyAdapter. Only rows after the first get a subtract button, so the
     * row seeded in initData can never be removed from the UI and the list never drops below one
     * entry through the UI.
     */
    private List<DrugTherapy> drugTherapyList = new ArrayList<>();

    /**
     * Each checked symptom box appends its code here, and unchecking removes nothing. submit only
     * logs this buffer; the symptom string that is posted is built from symptomCodeList.
     */
    private StringBuffer SympSb = new StringBuffer();

    /**
     * Holds the "N," codes of the checked symptom boxes in the order they were checked. Unchecking
     * removes the first equal string, so checking 3 then 1 and unchecking 3 leaves ["1,"], which
     * submit joins to "1,".
     */
    private List<String> symptomCodeList = new LinkedList<String>();
    /**
     * Holds the lifestyle codes the same way, filled and emptied only through
     * setLifestyleCodeChecked.
     */
    private List<String> lifestyleCodeList = new LinkedList<String>();

    private StringBuffer LifeSb = new StringBuffer();

    /**
     * The inflate uses a null parent, so the layout root gets no layout params from the container.
     * The order of the three init calls matters: initView must bind the views before initListener
     * attaches to them. The adapter is set before initData seeds its row, but getCount reads the
     * list size only when the ListView lays out after this method returns, so the seeded row still
     * appears.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_follow_up_table_up_info, null);
        initView();
        initData();
        initListener();
        return inflate;
    }

    /**
     * Binds every form view from the inflated root. It creates the adapter, which reads
     * drugTherapyList directly, so no data is handed to it here.
     */
    private void initView() {
        mEdttemperature = (EditText) inflate.findViewById(R.id.edt_temperature_FollowUpTableUpInfoFragment);
        mEdtpulseRate = (EditText) inflate.findViewById(R.id.edt_pulseRate_FollowUpTableUpInfoFragment);
        mEdtrespiratoryRate = (EditText) inflate.findViewById(R.id.edt_respiratoryRate_FollowUpTableUpInfoFragment);
        mEdtbloodPressure = (EditText) inflate.findViewById(R.id.edt_bloodPressure_FollowUpTableUpInfoFragment);
        mEdtstupefacient = (EditText) inflate.findViewById(R.id.edt_stupefacient_FollowUpTableUpInfoFragment);
        mEdtuntowardEffect = (EditText) inflate.findViewById(R.id.edt_untowardEffect_FollowUpTableUpInfoFragment);
        mEdtcomplication = (EditText) inflate.findViewById(R.id.edt_complication_FollowUpTableUpInfoFragment);
        mEdttreatmentSuggestion = (EditText) inflate.findViewById(R.id.edt_treatmentSuggestion_FollowUpTableUpInfoFragment);
        mLvDrugTherapy = (ListView) inflate.findViewById(R.id.lv_drugTherapieList_FollowUpTableUpInfoFragment);
        mRgFollowupWay = (RadioGroup) inflate.findViewById(R.id.rg_followupMethod_FollowUpTableUpInfoFragment);
        mRgSupervisor = (RadioGroup) inflate.findViewById(R.id.rg_followupStaff_FollowUpTableUpInfoFragment);
        mRgGuideContent = (RadioGroup) inflate.findViewById(R.id.rg_followupGuidance_FollowUpTableUpInfoFragment);
        mRgCessationTreatment = (RadioGroup) inflate.findViewById(R.id.rg_therapyDiscontinuedReason_FollowUpTableUpInfoFragment);
        drugTherapyAdapter = new DrugTherapyAdapter();
        mLvDrugTherapy.setAdapter(drugTherapyAdapter);
    }


    /**
     * getArguments must return a Bundle, or this line throws. A Bundle without "followUpPlanId"
     * leaves the id null, and submit then posts null under "followUpPlan.id".
     */
    private void initData() {
        followUpPlanId = getArguments().getString("followUpPlanId");

        // Seeds one empty row so the drug list first shows a single blank input row carrying the
        // add button.
        DrugTherapy drugTherapy = new DrugTherapy();
        drugTherapyList.add(drugTherapy);
    }

    /**
     * Attaches listeners to the four radio groups and to both checkbox grids. Choices are written
     * into the fields as the user acts, so submit only reads them.
     */
    private void initListener() {
        mRgFollowupWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The buttons map to their digit in order. For example, checking the second
                // follow-up method button sets followUpType to "2", and the value stays until
                // another listed button is checked.
                switch (checkedId) {
                    case R.id.rb_followupMethod_1_FollowUpTableUpInfoFragment:
                        followUpType = "1";
                        break;
                    case R.id.rb_followupMethod_2_FollowUpTableUpInfoFragment:
                        followUpType = "2";
                        break;
                    case R.id.rb_followupMethod_3_FollowUpTableUpInfoFragment:
                        followUpType = "3";
                        break;
                }
            }
        });

        // Four choices map to "1" through "4". Because the field starts at "1", a user who never
        // touches this group still submits "1".
        mRgSupervisor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_followupStaff_1_FollowUpTableUpInfoFragment:
                        supervisoryPersonnel = "1";
                        break;
                    case R.id.rb_followupStaff_2_FollowUpTableUpInfoFragment:
                        supervisoryPersonnel = "2";
                        break;
                    case R.id.rb_followupStaff_3_FollowUpTableUpInfoFragment:
                        supervisoryPersonnel = "3";
                        break;
                    case R.id.rb_followupStaff_4_FollowUpTableUpInfoFragment:
                        supervisoryPersonnel = "4";
                        break;
                }
            }
        });

        // Seven guidance buttons map to "1" through "7". Until one is checked, guidanceContent is
        // posted as an empty string.
        mRgGuideContent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_followupGuidance_1_FollowUpTableUpInfoFragment:
                        guidanceContent = "1";
                        break;
                    case R.id.rb_followupGuidance_2_FollowUpTableUpInfoFragment:
                        guidanceContent = "2";
                        break;
                    case R.id.rb_followupGuidance_3_FollowUpTableUpInfoFragment:
                        guidanceContent = "3";
                        break;
                    case R.id.rb_followupGuidance_4_FollowUpTableUpInfoFragment:
                        guidanceContent = "4";
                        break;
                    case R.id.rb_followupGuidance_5_FollowUpTableUpInfoFragment:
                        guidanceContent = "5";
                        break;
                    case R.id.rb_followupGuidance_6_FollowUpTableUpInfoFragment:
                        guidanceContent = "6";
                        break;
                    case R.id.rb_followupGuidance_7_FollowUpTableUpInfoFragment:
                        guidanceContent = "7";
                        break;
                }
            }
        });



        // Four stop-reason buttons map to "1" through "4". With no selection, stopReasons is
        // posted as "".
        mRgCessationTreatment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_therapyDiscontinuedReason_1_FollowUpTableUpInfoFragment:
                        stopReasons = "1";
                        break;
                    case R.id.rb_therapyDiscontinuedReason_2_FollowUpTableUpInfoFragment:
                        stopReasons = "2";
                        break;
                    case R.id.rb_therapyDiscontinuedReason_3_FollowUpTableUpInfoFragment:
                        stopReasons = "3";
                        break;
                    case R.id.rb_therapyDiscontinuedReason_4_FollowUpTableUpInfoFragment:
                        stopReasons = "4";
                        break;
                }
            }
        });
        // Both checkbox grids are wired after the radio groups, and each is independent of the
        // other.
        setUpSymptomsSyndromesListener();
        setUpLifestyleCounsellingListener();
    }

    //decide symptomsSyndromes for this fragment
    private void setUpSymptomsSyndromesListener() {
        // Eighteen boxes follow the same pattern. Checking a box appends its code to SympSb and to
        // symptomCodeList; unchecking removes it from symptomCodeList only. Each code ends in a
        // comma, so the joined result reads like "2,5,".
        CheckBox checkBox1 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_1_FollowUpTableUpInfoFragment);
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The code is matched later through equals in List.remove, so the text used for
                // add and for remove must stay identical.
                String one = "1,";
                if (isChecked) {
                    SympSb.append("1,");
                    symptomCodeList.add(one);
                } else {
                    symptomCodeList.remove(one);
                }
            }
        });

        CheckBox checkBox2 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_2_FollowUpTableUpInfoFragment);
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String two = "2,";
                if (isChecked) {
                    SympSb.append("2,");
                    symptomCodeList.add(two);
                } else {
                    symptomCodeList.remove(two);
                }
            }
        });

        CheckBox checkBox3 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_3_FollowUpTableUpInfoFragment);
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String three = "3,";
                if (isChecked) {
                    SympSb.append("3,");
                    symptomCodeList.add(three);
                } else {
                    symptomCodeList.remove(three);
                }
            }
        });
        CheckBox checkBox4 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_4_FollowUpTableUpInfoFragment);
        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String four = "4,";
                if (isChecked) {
                    SympSb.append("4,");
                    symptomCodeList.add(four);
                } else {
                    symptomCodeList.remove(four);
                }
            }
        });
        CheckBox checkBox5 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_5_FollowUpTableUpInfoFragment);
        checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String five = "5,";
                if (isChecked) {
                    SympSb.append("5,");
                    symptomCodeList.add(five);
                } else {
                    symptomCodeList.remove(five);
                }
            }
        });
        CheckBox checkBox6 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_6_FollowUpTableUpInfoFragment);
        checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String six = "6,";
                if (isChecked) {
                    SympSb.append("6,");
                    symptomCodeList.add(six);
                } else {
                    symptomCodeList.remove(six);
                }
            }
        });
        CheckBox checkBox7 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_7_FollowUpTableUpInfoFragment);
        checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String seven = "7,";
                if (isChecked) {
                    SympSb.append("7,");
                    symptomCodeList.add(seven);
                } else {
                    symptomCodeList.remove(seven);
                }
            }
        });
        CheckBox checkBox8 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_8_FollowUpTableUpInfoFragment);
        checkBox8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String eight = "8,";
                if (isChecked) {
                    SympSb.append("8,");
                    symptomCodeList.add(eight);
                } else {
                    symptomCodeList.remove(eight);
                }
            }
        });
        CheckBox checkBox9 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_9_FollowUpTableUpInfoFragment);
        checkBox9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String nine = "9,";
                if (isChecked) {
                    SympSb.append("9,");
                    symptomCodeList.add(nine);
                } else {
                    symptomCodeList.remove(nine);
                }
            }
        });
        CheckBox checkBox10 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_10_FollowUpTableUpInfoFragment);
        checkBox10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // remove compares whole strings, so unchecking box 10 removes only "10," and
                // leaves a "1," from box 1 alone.
                String ten = "10,";
                if (isChecked) {
                    SympSb.append("10,");
                    symptomCodeList.add(ten);
                } else {
                    symptomCodeList.remove(ten);
                }
            }
        });
        CheckBox checkBox11 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_11_FollowUpTableUpInfoFragment);
        checkBox11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String eleven = "11,";
                if (isChecked) {
                    SympSb.append("11,");
                    symptomCodeList.add(eleven);
                } else {
                    symptomCodeList.remove(eleven);
                }
            }
        });
        CheckBox checkBox12 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_12_FollowUpTableUpInfoFragment);
        checkBox12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String twelve = "12,";
                if (isChecked) {
                    SympSb.append("12,");
                    symptomCodeList.add(twelve);
                } else {
                    symptomCodeList.remove(twelve);
                }
            }
        });
        CheckBox checkBox13 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_13_FollowUpTableUpInfoFragment);
        checkBox13.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String thirteen = "13,";
                if (isChecked) {
                    SympSb.append("13,");
                    symptomCodeList.add(thirteen);
                } else {
                    symptomCodeList.remove(thirteen);
                }
            }
        });
        CheckBox checkBox14 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_14_FollowUpTableUpInfoFragment);
        checkBox14.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String fourteen = "14,";
                if (isChecked) {
                    SympSb.append("14,");
                    symptomCodeList.add(fourteen);
                } else {
                    symptomCodeList.remove(fourteen);
                }
            }
        });
        CheckBox checkBox15 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_15_FollowUpTableUpInfoFragment);
        checkBox15.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String fifteen = "15,";
                if (isChecked) {
                    SympSb.append("15,");
                    symptomCodeList.add(fifteen);
                } else {
                    symptomCodeList.remove(fifteen);
                }
            }
        });
        CheckBox checkBox16 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_16_FollowUpTableUpInfoFragment);
        checkBox16.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sixteen = "16,";
                if (isChecked) {
                    SympSb.append("16,");
                    symptomCodeList.add(sixteen);
                } else {
                    symptomCodeList.remove(sixteen);
                }
            }
        });
        CheckBox checkBox17 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_17_FollowUpTableUpInfoFragment);
        checkBox17.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String seventeen = "17,";
                if (isChecked) {
                    SympSb.append("17,");
                    symptomCodeList.add(seventeen);
                } else {
                    symptomCodeList.remove(seventeen);
                }
            }
        });
        CheckBox checkBox18 = (CheckBox) inflate.findViewById(R.id.cb_followupSymptom_18_FollowUpTableUpInfoFragment);
        checkBox18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String eighteen = "18,";
                if (isChecked) {
                    SympSb.append("18,");
                    symptomCodeList.add(eighteen);
                } else {
                    symptomCodeList.remove(eighteen);
                }
            }
        });
    }

    //decide lifeStyle for this fragment
    private void setUpLifestyleCounsellingListener() {
        // Nine lifestyle boxes each pass their own "N," code and the new checked state to
        // setLifestyleCodeChecked. That method keeps the list in sync, with no buffer alongside
        // it.
        CheckBox cb_LC1;
        cb_LC1 = (CheckBox) inflate.findViewById(R.id.cb_lifestyleCounselling_1_FollowUpTableUpInfoFragment);
        cb_LC1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLifestyleCodeChecked("1,", isChecked);
            }
        });

        CheckBox cb_LC2;
        cb_LC2 = (CheckBox) inflate.findViewById(R.id.cb_lifestyleCounselling_2_FollowUpTableUpInfoFragment);
        cb_LC2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLifestyleCodeChecked("2,", isChecked);
            }
        });

        CheckBox cb_LC3;
        cb_LC3 = (CheckBox) inflate.findViewById(R.id.cb_lifestyleCounselling_3_FollowUpTableUpInfoFragment);
        cb_LC3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLifestyleCodeChecked("3,", isChecked);

            }
        });

        CheckBox cb_LC4;
        cb_LC4 = (CheckBox) inflate.findViewById(R.id.cb_lifestyleCounselling_4_FollowUpTableUpInfoFragment);
        cb_LC4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLifestyleCodeChecked("4,", isChecked);
            }
        });

        CheckBox cb_LC5;
        cb_LC5 = (CheckBox) inflate.findViewById(R.id.cb_lifestyleCounselling_5_FollowUpTableUpInfoFragment);
        cb_LC5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLifestyleCodeChecked("5,", isChecked);
            }
        });

        CheckBox cb_LC6;
        cb_LC6 = (CheckBox) inflate.findViewById(R.id.cb_lifestyleCounselling_6_FollowUpTableUpInfoFragment);
        cb_LC6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLifestyleCodeChecked("6,", isChecked);
            }
        });

        CheckBox cb_LC7;
        cb_LC7 = (CheckBox) inflate.findViewById(R.id.cb_lifestyleCounselling_7_FollowUpTableUpInfoFragment);
        cb_LC7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLifestyleCodeChecked("7,", isChecked);
            }
        });

        CheckBox cb_LC8;
        cb_LC8 = (CheckBox) inflate.findViewById(R.id.cb_lifestyleCounselling_8_FollowUpTableUpInfoFragment);
        cb_LC8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLifestyleCodeChecked("8,", isChecked);
            }
        });
        CheckBox cb_LC9;
        cb_LC9 = (CheckBox) inflate.findViewById(R.id.cb_lifestyleCounselling_9_FollowUpTableUpInfoFragment);
        cb_LC9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLifestyleCodeChecked("9,", isChecked);
            }
        });
    }

    /**
     * Adds the code on true and removes one equal entry on false. The Boolean is unboxed, so a
     * null argument throws. The box listeners always pass a non-null value. A caller that passes
     * true twice for the same code leaves two copies, and one false removes only one of them.
     */
    public void setLifestyleCodeChecked(String code, Boolean isChecked) {
        if (isChecked) {
            lifestyleCodeList.add(code);
        } else {
            lifestyleCodeList.remove(code);
        }
    }

    /**
     * Builds and sends the record. The fields set by the radio listeners are taken as they stand.
     * The joined code strings and the text boxes are read fresh here, so calling it twice re-reads
     * the current form state each time.
     */
    public void submit() {
        StringBuilder sb = new StringBuilder();
        StringBuilder sbf = new StringBuilder();
        // Joins the checked codes in list order with no separator added, because each code already
        // ends in a comma. For example, ["3,","1,"] gives "3,1,".
        for (String str : symptomCodeList) {
            sb.append(str);
        }
        String checkString = sb.toString();
        for (String str : lifestyleCodeList) {
            sbf.append(str);
        }
        String checkFString = sbf.toString();
        Log.e("CheckBox------", checkString);
        // trim strips only surrounding whitespace, so the trailing comma of the last code stays in
        // the posted value.
        symptomsSyndromes = checkString.trim();
        Log.e("SympSb-------", SympSb.toString());
        lifestyleCounselling = checkFString.trim();


        // Every text box is trimmed here. A box holding only spaces is therefore posted as "".
        temperature = mEdttemperature.getText().toString().trim();
        pulseRate = mEdtpulseRate.getText().toString().trim();
        respiratoryRate = mEdtrespiratoryRate.getText().toString().trim();
        bloodPressure = mEdtbloodPressure.getText().toString().trim();
        stupefacient = mEdtstupefacient.getText().toString().trim();
        untowardEffect = mEdtuntowardEffect.getText().toString().trim();
        complication = mEdtcomplication.getText().toString().trim();
        treatmentSuggestion = mEdttreatmentSuggestion.getText().toString().trim();

        // Keys are the server's form field names, such as "followUpPlan.id". HashMap accepts the
        // null followUpPlanId that missing arguments would produce.
        Map<String, String> params = new HashMap<>();
        params.put("followUpPlan.id", followUpPlanId);
        params.put("followUpType", followUpType);
        params.put("supervisoryPersonnel", supervisoryPersonnel);
        params.put("temperature", temperature);
        params.put("pulseRate", pulseRate);
        params.put("respiratoryRate", respiratoryRate);
        params.put("bloodPressure", bloodPressure);
        params.put("symptomsSyndromes", symptomsSyndromes);
        params.put("otherSymptoms", otherSymptoms);
        params.put("lifestyleCounselling", lifestyleCounselling);
        params.put("otherCounselling", otherCounselling);
        params.put("stupefacient", stupefacient);
        params.put("untowardEffect", untowardEffect);
        params.put("complication", complication);
        params.put("guidanceContent", guidanceContent);
        params.put("otherContent", otherContent);
        params.put("treatmentSuggestion", treatmentSuggestion);
        params.put("stopReasons", stopReasons);
        params.put("kps", kps);

        // Each row's fields go under keys indexed by list position, such as
        // drugTherapieList[1].drugDose, and empty fields are skipped. With a blank row 0 and a
        // filled row 1, only [1] keys are sent, so the indexes the server sees can start above
        // zero or have gaps.
        for (int i = 0; i < drugTherapyList.size(); i++) {
            DrugTherapy drugTherapy = drugTherapyList.get(i);
            if (!TextUtils.isEmpty(drugTherapy.getDrugName())) {
                params.put("drugTherapieList[" + i + "].drugName", drugTherapy.getDrugName());
            }
            if (!TextUtils.isEmpty(drugTherapy.getDrugDose())) {
                params.put("drugTherapieList[" + i + "].drugDose", drugTherapy.getDrugDose());
            }
            if (!TextUtils.isEmpty(drugTherapy.getMonad())) {
                params.put("drugTherapieList[" + i + "].monad", drugTherapy.getMonad());
            }
            if (!TextUtils.isEmpty(drugTherapy.getFrequency())) {
                params.put("drugTherapieList[" + i + "].frequency", drugTherapy.getFrequency());
            }
        }
        // The token is computed from the map as it stands at this point and then added to it. Any
        // parameter meant to be part of the token's input must be put before this line.
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        // postAsyn returns at once. The result arrives later through one of the two callbacks
        // below, so nothing after this call can depend on the outcome.
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/saveFollowUp", params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("FollowUpTableUpInfoFrag", "网络请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment has been detached. Without
                        // this return, getActivity would not give an attached activity for the
                        // toast or for finish.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            Log.e("FollowUpTableUpInfoFrag", response.toString());
                            JSONObject jsonObject = new JSONObject(response);
                            // A state of "0" shows a failure toast and keeps the form. Any other
                            // state shows the server's "msg" and closes the host activity. A
                            // response that is not JSON, or that lacks "state" or "msg", throws
                            // JSONException, which is only printed, so the user sees nothing.
                            if (jsonObject.getString("state").equals("0")) {
                                ToastUtils.showShort(getActivity(), "提交信息失败");
                            } else {
                                ToastUtils.showShort(getActivity(), jsonObject.getString("msg"));
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Lets the host provide the kps value, which is held as given and posted by the next submit.
     */
    public void setKps(String kps) {
        this.kps = kps;
    }

    /**
     * Renders drugTherapyList one row per entry. Edits in a row are written straight back into the
     * matching DrugTherapy, and the add and subtract buttons change the list and refresh the
     * adapter.
     */
    class DrugTherapyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return drugTherapyList.size();
        }

        /**
         * The rows are reached by position through drugTherapyList, so getItem and getItemId are
         * never relied on for data and return fixed values.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row only when no recycled view is passed in. It caches the row's views and
         * its three listeners in a ViewHolder stored as the tag, so a recycled row reuses them and
         * only repoints them at the new position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_drugtherapy_followuptableinfoupinfo_fragment, null);
                vh = new ViewHolder();
                vh.mEdtDrugName = (EditText) convertView.findViewById(R.id.edt_drugName_item_addappointActivity);
                vh.mEdtDrugDose = (EditText) convertView.findViewById(R.id.edt_drugDose_item_addappointActivity);
                vh.mEdtMonad = (EditText) convertView.findViewById(R.id.edt_monad_item_addappointActivity);
                vh.mEdtFrequency = (EditText) convertView.findViewById(R.id.edt_frequency_item_addappointActivity);
                vh.mIvAddOrSubtract = (ImageView) convertView.findViewById(R.id.iv_add_drugtherapy_addappointactivity);
                vh.addListener = new AddListener();
                vh.subtractListener = new SubtractListener();
                vh.inputListener = new InputListener();
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Row 0 gets the add icon and AddListener. Every later row gets the minus icon and a
            // SubtractListener that is told its current position, so a recycled view switches
            // correctly between the two roles.
            if (position == 0) {
                vh.mIvAddOrSubtract.setImageResource(R.mipmap.btn_add_drugtherapy_followuptableupinfofragment);
                vh.mIvAddOrSubtract.setOnClickListener(vh.addListener);
            } else {
                vh.mIvAddOrSubtract.setImageResource(R.mipmap.btn_minus_drugtherapy_followtableupinfofragment);
                vh.subtractListener.setNo(position);
                vh.mIvAddOrSubtract.setOnClickListener(vh.subtractListener);
            }

            // The watcher is repointed at this position before any setText below. Its write-back
            // from the refill then lands in this row, and never in the row the recycled view last
            // showed.
            vh.inputListener.setNo(position);
            vh.inputListener.setVh(vh);
            //复用的行先取出本行的数据再填回输入框（填入时监听会把输入框内容写回本行）
            DrugTherapy drugTherapy = drugTherapyList.get(position);
            // All four values are read into locals before the first setText. The watcher copies
            // all four boxes into the row on each change, so setting the name while the other
            // boxes still show the old row's text would overwrite this row's dose, monad and
            // frequency.
            String drugName = drugTherapy.getDrugName(), drugDose = drugTherapy.getDrugDose(), monad = drugTherapy.getMonad(), frequency = drugTherapy.getFrequency();
            vh.mEdtDrugName.setText(drugName);
            vh.mEdtDrugDose.setText(drugDose);
            vh.mEdtMonad.setText(monad);
            vh.mEdtFrequency.setText(frequency);
            vh.mEdtDrugName.addTextChangedListener(vh.inputListener);
            vh.mEdtDrugDose.addTextChangedListener(vh.inputListener);
            vh.mEdtMonad.addTextChangedListener(vh.inputListener);
            vh.mEdtFrequency.addTextChangedListener(vh.inputListener);
            return convertView;
        }

        /**
         * One watcher per row view, shared by all four boxes. When any box changes, it copies all
         * four boxes, trimmed, into the DrugTherapy at position no, using the holder it was last
         * given.
         */
        class InputListener implements TextWatcher {

            private int no;

            private ViewHolder vh;

            public int getNo() {
                return no;
            }

            public void setNo(int no) {
                this.no = no;
            }

            public ViewHolder getVh() {
                return vh;
            }

            public void setVh(ViewHolder vh) {
                this.vh = vh;
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            /**
             * Copies all four boxes rather than only the changed one, because the watcher cannot
             * tell which box fired. This keeps the row object matching the visible row after any
             * edit.
             */
            @Override
            public void afterTextChanged(Editable s) {
                drugTherapyList.get(no).setDrugName(vh.mEdtDrugName.getText().toString().trim());
                drugTherapyList.get(no).setDrugDose(vh.mEdtDrugDose.getText().toString().trim());
                drugTherapyList.get(no).setMonad(vh.mEdtMonad.getText().toString().trim());
                drugTherapyList.get(no).setFrequency(vh.mEdtFrequency.getText().toString().trim());
            }
        }

        /**
         * Removes the row at the position it was last bound to and refreshes the list. Later rows
         * shift down one index, and the refresh rebinds each visible row to its new position.
         */
        class SubtractListener implements View.OnClickListener {
            private int no;

            @Override
            public void onClick(View v) {
                drugTherapyList.remove(no);
                drugTherapyAdapter.notifyDataSetChanged();
            }

            public int getNo() {
                return no;
            }

            public void setNo(int no) {
                this.no = no;
            }
        }


        /**
         * Appends an empty DrugTherapy and refreshes the list, which shows a new blank row at the
         * end carrying the subtract button.
         */
        class AddListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                drugTherapyList.add(new DrugTherapy());
                drugTherapyAdapter.notifyDataSetChanged();
            }
        }


        /**
         * Caches one row's views and listeners so a recycled view skips the lookups. The input
         * boxes are declared as TextView, which is enough for the getText and setText calls the
         * adapter makes.
         */
        class ViewHolder {
            private AddListener addListener;
            private InputListener inputListener;
            private TextView mEdtDrugName, mEdtDrugDose, mEdtMonad, mEdtFrequency;
            private ImageView mIvAddOrSubtract;
            private SubtractListener subtractListener;
        }
    }

}
