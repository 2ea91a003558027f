/*
 * Read-only notice record with content, creation and update times, and a read flag.
 */
package fenlavo.stormcancerdoctor.entity;

/**
 * 通知消息(及预警)的实体类
 */
public class OaNotify {
    private String id;              // 主键id
    private String content;         // 内容
    private String createDate;      // 创建时间
    private String updateDate;      // 更新时间
    /**
     * Stored as a string, so an unread test compares with "0"; other values count as read.
     */
    private String isRead;          // 0未读

    public String getId() {
        return id;
    }
    public String getContent() {
        return content;
    }
    public String getCreateDate() {
        return createDate;
    }
    public String getUpdateDate() {
        return updateDate;
    }
    public String getIsRead() {
        return isRead;
    }
}
