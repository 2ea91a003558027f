/*
 * Read-only holder for a follow-up visitor's id, name and phone. It has no setters or constructor
 * arguments, so the fields stay null unless they are set reflectively.
 */
package fenlavo.stormcancerdoctor.util;

/**
 * 随访人员的实体类
 */
public class Visitor {
    private String id;              // 主键id
    private String name;            // 姓名
    private String tel;             // 联系电话

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getTel() {
        return tel;
    }
}
