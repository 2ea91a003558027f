/*
 * Read-only article category record holding only an id and a name.
 */
package fenlavo.stormcancerdoctor.entity;

/**
 * 文章分类的实体类
 */
public class ArticleCategory {
    private String id;              // 主键id
    private String name;            // 分类名称

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
}
