/*
 * Serializable relapse record holding the first and second relapse times as text, carried inside a
 * patient.
 */
package fenlavo.stormcancerdoctor.entity.patientchild;

import java.io.Serializable;

/**
 * 复发信息的实体类
 */
public class Reappear implements Serializable {

    /**
     * Fixed at 1 to match the containing patient's serialized form.
     */
    private static final long serialVersionUID = 1L;
    private String firstTime;       // 第一次复发时间
    private String secondTime;      // 第二次复发时间

    public String getFirstTime() {
        return firstTime;
    }
    public String getSecondTime() {
        return secondTime;
    }
}
