/*
 * Groups recommendation items under a title; equality and hashing cover the title and the item
 * list, and the list compares items in order through their own equals.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

public class NewCarRecommendationClassify implements Serializable {

    private static final long serialVersionUID = 1011180553137870118L;

    private String title;

    private List<NewCarRecommendationItem> items;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewCarRecommendationClassify that = (NewCarRecommendationClassify) o;

        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return items != null ? items.equals(that.items) : that.items == null;
    }

    public List<NewCarRecommendationItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // The title hash seeds the result and the item list's hash is folded in with factor 31;
        // e.g. a null title with an empty item list gives 31*0+1 = 1.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }

    public void setItems(List<NewCarRecommendationItem> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
