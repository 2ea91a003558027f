/*
 * Read-only follow-up package record with name, description, content and two stored times.
 */
package fenlavo.stormcancerdoctor.entity;

/**
 * 随访方案套餐的实体类
 */
public class PlanMessage {
    private String id;              // 主键id
    private String name;            // 套餐名称
    private String description;     // 描述
    private String content;         // 内容
    /**
     * Both times are plain text, so any date arithmetic needs parsing by the caller first.
     */
    private String leaveTime;       // 出院时间
    private String lastFollowTime;  // 上次随访时间

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getDescription() {
        return description;
    }
    public String getContent() {
        return content;
    }
    public String getLeaveTime() {
        return leaveTime;
    }
    public String getLastFollowTime() {
        return lastFollowTime;
    }
}
