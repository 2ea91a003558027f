/*
 * Holds the data of one follow-up visit for a patient: its own id, links to the follow-up plan,
 * the patient and the visiting doctor, the visit dates, vital signs, symptoms, guidance given,
 * drug therapy entries, adverse effects, handling advice and a KPS score. Every value is kept as a
 * plain String or object reference with a matching getter and setter, and nothing is parsed,
 * validated or defaulted, so fields stay null until a caller sets them. Callers fill and read the
 * record field by field; no method here depends on another or on call order.
 */
package fenlavo.stormcancerdoctor.entity;

import java.util.List;

import fenlavo.stormcancerdoctor.entity.followupplanchild.DrugTherapy;

/**
 * 随访记录的实体类
 *
 */
public class FollowUpRecord {
    private static final long serialVersionUID = 1L;
    /**
     * Identifier of this record; no format or uniqueness is enforced here.
     */
    private String id;
    // 随访计划表
    private FollowUpPlan followUpPlan;
    /**
     * Both dates are free-form strings: no date format is checked, and their order (begin before
     * achieve) is not enforced.
     */
    private String actualBeginDate;       // 实际开始时间
    private String actualAchieveDate;     // 实际达到时间
    private String supervisoryPersonnel;  // 监督人员
    private String followUpType;          // 随访类型
    /**
     * Vital signs are stored as text exactly as entered, so units and numeric ranges are up to the
     * caller; a value such as "36.5" is never converted to a number.
     */
    private String temperature;           // 体温
    private String pulseRate;             // 脉搏
    private String respiratoryRate;       // 呼吸频率
    private String bloodPressure;         // 血压
    private String symptomsSyndromes;     //症状体征
    private String otherSymptoms;         // 其它症状
    private String lifestyleCounselling;  //生活方式指导
    private String otherCounselling;      // 其它指导
    /**
     * List of drug therapy entries for this visit; it is null until setDrugTherapieList is called,
     * and an empty list is kept as empty rather than turned into null.
     */
    private List<DrugTherapy> drugTherapieList;
    private String stupefacient;          // 麻醉药品
    private String untowardEffect;        // 不良反应
    private String complication;          //合并症
    private String treatmentSuggestion;   //处理意见
    private String stopReasons;           // 停止原因
    private String guidanceContent;       // 上述转诊指导内容
    private String otherContent;          // 其它内容
    /**
     * The KPS score is a String, so neither a numeric value nor any range is checked here.
     */
    private String kps;                   // KPS 评分
    /**
     * Patient and doctor are held by reference and may be null when the record is only partly
     * filled.
     */
    private Patient patient;              //  患者信息
    private Doctor doctor;                //  访问医生

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public FollowUpPlan getFollowUpPlan() {
        return followUpPlan;
    }
    public void setFollowUpPlan(FollowUpPlan followUpPlan) {
        this.followUpPlan = followUpPlan;
    }
    public String getActualBeginDate() {
        return actualBeginDate;
    }
    public void setActualBeginDate(String actualBeginDate) {
        this.actualBeginDate = actualBeginDate;
    }
    public String getActualAchieveDate() {
        return actualAchieveDate;
    }
    public void setActualAchieveDate(String actualAchieveDate) {
        this.actualAchieveDate = actualAchieveDate;
    }
    public String getSupervisoryPersonnel() {
        return supervisoryPersonnel;
    }
    public void setSupervisoryPersonnel(String supervisoryPersonnel) {
        this.supervisoryPersonnel = supervisoryPersonnel;
    }
    public String getFollowUpType() {
        return followUpType;
    }
    public void setFollowUpType(String followUpType) {
        this.followUpType = followUpType;
    }
    public String getTemperature() {
        return temperature;
    }
    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
    public String getPulseRate() {
        return pulseRate;
    }
    public void setPulseRate(String pulseRate) {
        this.pulseRate = pulseRate;
    }
    public String getRespiratoryRate() {
        return respiratoryRate;
    }
    public void setRespiratoryRate(String respiratoryRate) {
        this.respiratoryRate = respiratoryRate;
    }
    public String getBloodPressure() {
        return bloodPressure;
    }
    public void setBloodPressure(String bloodPressure) {
        this.bloodPressure = bloodPressure;
    }
    public String getSymptomsSyndromes() {
        return symptomsSyndromes;
    }
    public void setSymptomsSyndromes(String symptomsSyndromes) {
        this.symptomsSyndromes = symptomsSyndromes;
    }
    public String getOtherSymptoms() {
        return otherSymptoms;
    }
    public void setOtherSymptoms(String otherSymptoms) {
        this.otherSymptoms = otherSymptoms;
    }
    public String getLifestyleCounselling() {
        return lifestyleCounselling;
    }
    public void setLifestyleCounselling(String lifestyleCounselling) {
        this.lifestyleCounselling = lifestyleCounselling;
    }
    public String getOtherCounselling() {
        return otherCounselling;
    }
    public void setOtherCounselling(String otherCounselling) {
        this.otherCounselling = otherCounselling;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through the returned list
     * changes this record's drug therapies.
     */
    public List<DrugTherapy> getDrugTherapieList() {
        return drugTherapieList;
    }

    /**
     * Keeps the caller's list object rather than a copy; later changes the caller makes to that
     * list show up in this record.
     */
    public void setDrugTherapieList(List<DrugTherapy> drugTherapieList) {
        this.drugTherapieList = drugTherapieList;
    }

    public String getStupefacient() {
        return stupefacient;
    }
    public void setStupefacient(String stupefacient) {
        this.stupefacient = stupefacient;
    }
    public String getUntowardEffect() {
        return untowardEffect;
    }
    public void setUntowardEffect(String untowardEffect) {
        this.untowardEffect = untowardEffect;
    }
    public String getComplication() {
        return complication;
    }
    public void setComplication(String complication) {
        this.complication = complication;
    }
    public String getTreatmentSuggestion() {
        return treatmentSuggestion;
    }
    public void setTreatmentSuggestion(String treatmentSuggestion) {
        this.treatmentSuggestion = treatmentSuggestion;
    }
    public String getStopReasons() {
        return stopReasons;
    }
    public void setStopReasons(String stopReasons) {
        this.stopReasons = stopReasons;
    }
    public String getGuidanceContent() {
        return guidanceContent;
    }
    public void setGuidanceContent(String guidanceContent) {
        this.guidanceContent = guidanceContent;
    }
    public String getOtherContent() {
        return otherContent;
    }
    public void setOtherContent(String otherContent) {
        this.otherContent = otherContent;
    }
    public String getKps() {
        return kps;
    }
    public void setKps(String kps) {
        this.kps = kps;
    }
    public Patient getPatient() {
        return patient;
    }
    public void setPatient(Patient patient) {
        this.patient = patient;
    }
    public Doctor getDoctor() {
        return doctor;
    }
    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }
}
