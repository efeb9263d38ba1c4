/*
 * Feed entry carrying a list of GlobalAd objects; equality and hashing add that list to FeedAd's
 * fields.
 */
package cn.briletia.news.beans;

import cn.briletia.martin.model.beans.GlobalAd;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ArticleNewsDspAd extends FeedAd implements Serializable {
    private static final long serialVersionUID = 5600871685711176028L;
    private List<GlobalAd> dsp_ad;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check keeps an ArticleNewsDspAd from equaling a different FeedAd
        // subclass with the same base fields, and the list is then compared element by element
        // through its own equals.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ArticleNewsDspAd that = (ArticleNewsDspAd) o;
        return Objects.equals(dsp_ad, that.dsp_ad);
    }

    public List<GlobalAd> getDsp_ad() {
        return dsp_ad;
    }

    public void setDsp_ad(List<GlobalAd> dsp_ad) {
        this.dsp_ad = dsp_ad;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), dsp_ad);
    }
}
