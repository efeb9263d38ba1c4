/*
 * Wraps one list of HomeBanner entries, with equality and hashing delegated to that list.
 */
package cn.briletia.martin.model.beans.main;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class HomeBannerList implements Serializable {
    /**
     * Fixed so that the serialized form stays compatible while this number is unchanged.
     */
    private static final long serialVersionUID = 767909696635348939L;
    private List<HomeBanner> home_banners;

    public HomeBannerList() {
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            HomeBannerList that = (HomeBannerList)o;
            // Null-safe. Two non-null lists match when they have the same size and pairwise-equal
            // HomeBanner elements in the same order.
            return Objects.equals(this.home_banners, that.home_banners);
        } else {
            return false;
        }
    }

    public List<HomeBanner> getHome_banners() {
        return this.home_banners;
    }

    public int hashCode() {
        // Equals 31 plus the list hash, so a null list gives 31 and an empty list gives 32.
        return Objects.hash(new Object[]{this.home_banners});
    }

    public void setHome_banners(List<HomeBanner> home_banners) {
        this.home_banners = home_banners;
    }
}
