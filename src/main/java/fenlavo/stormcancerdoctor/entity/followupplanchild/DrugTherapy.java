/*
 * Drug use record, the one entity here with setters, so callers can build or edit entries field by
 * field before use.
 */
package fenlavo.stormcancerdoctor.entity.followupplanchild;

/**
 * 用药情况的实体类
 */
public class DrugTherapy {
    private String drugName;        // 药物名称
    private String drugDose;        // 剂量
    /**
     * Kept separate from the dose, so "5" with unit "mg" is stored as two strings.
     */
    private String monad;           // 单位
    private String frequency;       // 频次

    public String getDrugName() {
        return drugName;
    }
    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }
    public String getDrugDose() {
        return drugDose;
    }
    public void setDrugDose(String drugDose) {
        this.drugDose = drugDose;
    }
    public String getMonad() {
        return monad;
    }
    public void setMonad(String monad) {
        this.monad = monad;
    }
    public String getFrequency() {
        return frequency;
    }
    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }
}
