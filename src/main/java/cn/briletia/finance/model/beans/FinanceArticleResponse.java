/*
 * Carries one page of FinanceArticle items together with a SpecialColumn and the page and
 * page_size values that came with them. All four are plain settable fields, and no paging
 * arithmetic is done here. equals and hashCode use every field, relying on List and SpecialColumn
 * equality.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.List;

public class FinanceArticleResponse implements Serializable {
    private static final long serialVersionUID = 2847106864292621360L;

    /**
     * The list is held by reference and may be null, and List equality makes two responses unequal
     * when the same articles come in another order.
     */
    private List<FinanceArticle> article_bases;

    private SpecialColumn special_column;

    /**
     * Stored exactly as set; nothing checks that page or page_size is positive or that the list
     * length fits page_size.
     */
    private int page;

    private int page_size;

    public List<FinanceArticle> getArticle_bases() {
        return article_bases;
    }

    public int getPage() {
        return page;
    }

    public int getPage_size() {
        return page_size;
    }

    public SpecialColumn getSpecial_column() {
        return special_column;
    }

    public void setArticle_bases(List<FinanceArticle> article_bases) {
        this.article_bases = article_bases;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setSpecial_column(SpecialColumn special_column) {
        this.special_column = special_column;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FinanceArticleResponse that = (FinanceArticleResponse) o;

        if (page != that.page) return false;
        if (page_size != that.page_size) return false;
        if (article_bases != null ? !article_bases.equals(that.article_bases) : that.article_bases != null)
            return false;
        return special_column != null ? special_column.equals(that.special_column) : that.special_column == null;
    }

    @Override
    public int hashCode() {
        int result = page;
        result = 31 * result + page_size;
        result = 31 * result + (article_bases != null ? article_bases.hashCode() : 0);
        result = 31 * result + (special_column != null ? special_column.hashCode() : 0);
        return result;
    }
}
