/*
 * Serializable bean pairing a URL with a selection flag.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.Objects;

public class QueryPriceNewsType implements Serializable {
    /**
     * For url "a" and isSelect true this prints QueryPriceNewsType{url='a', isSelect=true}; a null
     * url prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "QueryPriceNewsType{" +
                "url='" + url + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }

    /**
     * The hash covers url and isSelect, so changing either through a setter changes the hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(url, isSelect);
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String url;
    private boolean isSelect;


}
