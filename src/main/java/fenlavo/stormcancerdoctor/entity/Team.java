/*
 * Read-only doctor team record holding an id, a name and a short description.
 */
package fenlavo.stormcancerdoctor.entity;

/**
 * 医生团队的实体类
 */
public class Team {
    private String id;              // 主键id
    private String name;            // 团队名称
    private String synopsis;        // 团队简介

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getSynopsis() {
        return synopsis;
    }
}
