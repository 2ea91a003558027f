/*
 * Follow-up plan record joining the patient, the visiting staff member, scheduling and contact
 * details, measured vital signs and the list of drugs used. Every field is read-only through
 * getters, and status and type codes are kept as strings.
 */
package fenlavo.stormcancerdoctor.entity;

import java.util.List;

import fenlavo.stormcancerdoctor.entity.followupplanchild.DrugTherapy;
import fenlavo.stormcancerdoctor.util.Visitor;

/**
 * 随访计划的实体类
 */
public class FollowUpPlan {
    private String id;              // 主键id
    /**
     * Compare against the string codes, such as "2", rather than parsing to a number.
     */
    private String type;            // 1系统生成 2医生预约 3患者申请
    /**
     * Several codes share one meaning, so a check for accepted must test both "1" and "2", and a
     * failure check must cover "4" through "6".
     */
    private String state;           // 0待处理 1/2已接受 3完成 4/5/6失败(6拒绝)
    /**
     * Holds the full patient record, which can be passed on by itself as it is Serializable.
     */
    private Patient patient;        // 患者信息
    private Visitor visitor;        // 随访人员
    /**
     * Kept as text; any date parsing is up to the caller.
     */
    private String projectBeginDate; // 计划开始时间
    private String address;         // 地址
    private String tel;             // 联系电话
    private String remarks;         // 备注
    private String doctorNames;     // 期望医生
    private String resuose;         // 拒绝理由
    /**
     * Vital signs are stored as text, so a numeric comparison needs parsing first.
     */
    private String temperature;     // 体温
    private String pulseRate;       // 脉率
    private String respiratoryRate; // 呼吸频率
    private String ache;            // 疼痛
    private String untowardEffect;  // 不良反应
    private String stupefacient;    // 麻醉药品
    /**
     * The getter returns this list itself, so changes a caller makes to it show up in this object.
     */
    private List<DrugTherapy> drugTherapieList; // 用药情况

    public String getId() {
        return id;
    }
    public String getType() {
        return type;
    }
    public String getState() {
        return state;
    }
    public Patient getPatient() {
        return patient;
    }
    public Visitor getVisitor() {
        return visitor;
    }
    public String getProjectBeginDate() {
        return projectBeginDate;
    }
    public String getAddress() {
        return address;
    }
    public String getTel() {
        return tel;
    }
    public String getRemarks() {
        return remarks;
    }
    public String getDoctorNames() {
        return doctorNames;
    }
    public String getResuose() {
        return resuose;
    }
    public String getTemperature() {
        return temperature;
    }
    public String getPulseRate() {
        return pulseRate;
    }
    public String getRespiratoryRate() {
        return respiratoryRate;
    }
    public String getAche() {
        return ache;
    }
    public String getUntowardEffect() {
        return untowardEffect;
    }
    public String getStupefacient() {
        return stupefacient;
    }
    public List<DrugTherapy> getDrugTherapieList() {
        return drugTherapieList;
    }
}
