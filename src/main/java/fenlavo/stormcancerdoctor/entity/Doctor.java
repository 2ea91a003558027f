/*
 * Doctor record with profile fields read through getters; only the selection flag can be changed
 * by callers.
 */
package fenlavo.stormcancerdoctor.entity;

/**
 * 医生的实体类
 */
public class Doctor {
    private String id;              // 主键id
    private String name;            // 姓名
    private String mobile;          // 手机号
    private String img;             // 头像路径
    /**
     * Codes are kept as strings, so compare them as strings, for example "1", not as numbers.
     */
    private String sex;             // 性别 1男 2女
    private String type;            // 1健康管理师 2全科医生 其他专科医生
    private String post;            // 职称
    private String introduce;       // 简介
    /**
     * Not set by any getter-backed data here; setIsChecked is the only writer, and it defaults to
     * false.
     */
    private boolean isChecked;      // 建群时是否选中

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getMobile() {
        return mobile;
    }
    public String getImg() {
        return img;
    }
    public String getSex() {
        return sex;
    }
    public String getType() {
        return type;
    }
    public String getPost() {
        return post;
    }
    public String getIntroduce() {
        return introduce;
    }
    public boolean isChecked() {
        return isChecked;
    }
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
