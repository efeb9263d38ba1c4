/*
 * Carries one column entry with its writer details and one nested FinanceArticle as a serializable
 * bean of plain getters and setters. Equality and hashing run over all ten fields, so two columns
 * match only if their nested articles also match under FinanceArticle's own equals.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;

public class SpecialColumn implements Serializable {
    /**
     * Fixed stream version; objects serialized under a different value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -8881676926936814682L;

    /**
     * All text fields start as null and are compared with String.equals, so any difference in case
     * or whitespace makes two columns unequal.
     */
    private String name;     // 专栏名称
    private String special_column_abstract;  // 专栏摘要
    private String specialist_name;     // 专家名称
    private String specialist_abstract; // 专家简介
    private String specialist_avatar;   // 专家头像
    /**
     * level and id are plain ints that start at 0 on a new object; nothing here restricts their
     * range.
     */
    private int level;      // 专栏级别
    private int id;
    private String module_name; // 模块名称
    private String background_image_url;    // 专栏的背景图片
    /**
     * A single nested object, not a list; equals and hashCode delegate to its own methods, so
     * their agreement depends on FinanceArticle.
     */
    private FinanceArticle article_base; // 文章

    /**
     * Only the exact same runtime class can match; the ints are compared first, then each
     * reference field, where null matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpecialColumn that = (SpecialColumn) o;

        if (level != that.level) return false;
        if (id != that.id) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (special_column_abstract != null ? !special_column_abstract.equals(that.special_column_abstract) : that.special_column_abstract != null)
            return false;
        if (specialist_name != null ? !specialist_name.equals(that.specialist_name) : that.specialist_name != null)
            return false;
        if (specialist_abstract != null ? !specialist_abstract.equals(that.specialist_abstract) : that.specialist_abstract != null)
            return false;
        if (specialist_avatar != null ? !specialist_avatar.equals(that.specialist_avatar) : that.specialist_avatar != null)
            return false;
        if (module_name != null ? !module_name.equals(that.module_name) : that.module_name != null)
            return false;
        if (background_image_url != null ? !background_image_url.equals(that.background_image_url) : that.background_image_url != null)
            return false;
        return article_base != null ? article_base.equals(that.article_base) : that.article_base == null;

    }

    /**
     * Combines the fields with the multiply-by-31 pattern in declaration order; a null field adds
     * 0, so an object with every field null and both ints 0 hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (special_column_abstract != null ? special_column_abstract.hashCode() : 0);
        result = 31 * result + (specialist_name != null ? specialist_name.hashCode() : 0);
        result = 31 * result + (specialist_abstract != null ? specialist_abstract.hashCode() : 0);
        result = 31 * result + (specialist_avatar != null ? specialist_avatar.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + id;
        result = 31 * result + (module_name != null ? module_name.hashCode() : 0);
        result = 31 * result + (background_image_url != null ? background_image_url.hashCode() : 0);
        result = 31 * result + (article_base != null ? article_base.hashCode() : 0);
        return result;
    }

    public FinanceArticle getArticle_base() {
        return article_base;
    }

    /**
     * Stores the reference as given; null is accepted and later counts as equal only to another
     * null article.
     */
    public void setArticle_base(FinanceArticle article_base) {
        this.article_base = article_base;
    }

    public String getBackground_image_url() {
        return background_image_url;
    }

    public void setBackground_image_url(String background_image_url) {
        this.background_image_url = background_image_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpecial_column_abstract() {
        return special_column_abstract;
    }

    public void setSpecial_column_abstract(String special_column_abstract) {
        this.special_column_abstract = special_column_abstract;
    }

    public String getSpecialist_abstract() {
        return specialist_abstract;
    }

    public void setSpecialist_abstract(String specialist_abstract) {
        this.specialist_abstract = specialist_abstract;
    }

    public String getSpecialist_avatar() {
        return specialist_avatar;
    }

    public void setSpecialist_avatar(String specialist_avatar) {
        this.specialist_avatar = specialist_avatar;
    }

    public String getSpecialist_name() {
        return specialist_name;
    }

    public void setSpecialist_name(String specialist_name) {
        this.specialist_name = specialist_name;
    }

}
