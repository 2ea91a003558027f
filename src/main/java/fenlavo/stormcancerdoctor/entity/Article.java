/*
 * Read-only article record with id, title, summary and image path; no setters, so values only
 * arrive through whatever fills the private fields.
 */
package fenlavo.stormcancerdoctor.entity;

/**
 * 文章的实体类
 */
public class Article {
    private String id;              // 主键id
    private String title;           // 标题
    private String description;     // 摘要
    private String image;           // 图片路径

    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public String getImage() {
        return image;
    }
}
