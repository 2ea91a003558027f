/*
 * Patient record that is Serializable, so it can be written whole, along with its relapse details,
 * where serialization is used. Most coded values (sex, marriage, level, reasons) are strings
 * holding small numbers, and every field is read-only through getters. Nested relapse and death
 * details are held as separate objects.
 */
package fenlavo.stormcancerdoctor.entity;

import java.io.Serializable;

import fenlavo.stormcancerdoctor.entity.patientchild.Death;
import fenlavo.stormcancerdoctor.entity.patientchild.Reappear;

/**
 * 患者的实体类
 */
public class Patient implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String id;              // 主键id
    private String serialNumber;    // 编号
    private String name;            // 姓名
    private String img;             // 头像路径
    /**
     * Only "1" is named; other values are left to the caller to interpret.
     */
    private String sex;             // 性别 1男
    private String marriage;        // 婚姻 1未婚 2已婚 3离异
    private String nation;          // 民族
    private String nativePlace;     // 籍贯
    private String mobile;          // 联系方式
    private String birthday;        // 出生日期
    private String cardId;          // 身份证号
    private String unit;            // 工作单位
    private String address;         // 住址
    private String allergy;         // 过敏史
    private String clinicalDiagnosis; // 临床诊断
    private String clinicalSign;    // 临床体征
    private String inspectionResult; // 检查结果
    private String metastaticSites; // 转移部位
    private String nowTreatment;    // 目前治疗
    /**
     * Stored as a string code such as "2".
     */
    private String cancleFollowUpReason; // 取消随访原因 1死亡 2移居 3拒访 4其他
    /**
     * The three levels map to colours; compare the string, for example "3".
     */
    private String standard;        // 1绿 2黄 3红
    /**
     * Only emptiness matters here, so test with an empty or null check, not a value match.
     */
    private String status;          // 非空表示已添加为我的患者
    /**
     * Reappear is itself Serializable, so it travels with the patient.
     */
    private Reappear reappear;      // 复发信息
    private Death death;            // 死亡信息

    public String getId() {
        return id;
    }
    public String getSerialNumber() {
        return serialNumber;
    }
    public String getName() {
        return name;
    }
    public String getImg() {
        return img;
    }
    public String getSex() {
        return sex;
    }
    public String getMarriage() {
        return marriage;
    }
    public String getNation() {
        return nation;
    }
    public String getNativePlace() {
        return nativePlace;
    }
    public String getMobile() {
        return mobile;
    }
    public String getBirthday() {
        return birthday;
    }
    public String getCardId() {
        return cardId;
    }
    public String getUnit() {
        return unit;
    }
    public String getAddress() {
        return address;
    }
    public String getAllergy() {
        return allergy;
    }
    public String getClinicalDiagnosis() {
        return clinicalDiagnosis;
    }
    public String getClinicalSign() {
        return clinicalSign;
    }
    public String getInspectionResult() {
        return inspectionResult;
    }
    public String getMetastaticSites() {
        return metastaticSites;
    }
    public String getNowTreatment() {
        return nowTreatment;
    }
    public String getCancleFollowUpReason() {
        return cancleFollowUpReason;
    }
    public String getStandard() {
        return standard;
    }
    public String getStatus() {
        return status;
    }
    public Reappear getReappear() {
        return reappear;
    }
    public Death getDeath() {
        return death;
    }
}
