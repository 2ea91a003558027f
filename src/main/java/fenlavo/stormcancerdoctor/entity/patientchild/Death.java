/*
 * Holds the death details of one patient: an id, the place of death with a separate field for
 * another place, the cause and the time, all as plain strings. It is Serializable with a fixed
 * serialVersionUID, and its getters and setters only store and return the fields, with no checks.
 */
package fenlavo.stormcancerdoctor.entity.patientchild;

import java.io.Serializable;

/***
 * 死亡信息的实体类
 */


public class Death implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;            //主键id
    private String deathAddr;     // 死亡地点
    /**
     * Kept next to deathAddr to hold a place that deathAddr does not cover; nothing here links or
     * validates the two.
     */
    private String otherAddr;     // 其他死亡地点
    private String deathReason;   //死亡原因
    /**
     * Time of death as free text; no date or time format is checked.
     */
    private String deathTime;     // 死亡时间
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getDeathAddr() {
        return deathAddr;
    }
    public void setDeathAddr(String deathAddr) {
        this.deathAddr = deathAddr;
    }
    public String getOtherAddr() {
        return otherAddr;
    }
    public void setOtherAddr(String otherAddr) {
        this.otherAddr = otherAddr;
    }
    public String getDeathReason() {
        return deathReason;
    }
    public void setDeathReason(String deathReason) {
        this.deathReason = deathReason;
    }
    public String getDeathTime() {
        return deathTime;
    }
    public void setDeathTime(String deathTime) {
        this.deathTime = deathTime;
    }
}
