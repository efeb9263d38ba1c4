/*
 * Carries the main-page banner list as a serializable value whose equality and hash code depend on
 * that list alone.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.List;

//首页-banners相关

public class FinanceMainPageBannerListResponse implements Serializable{

    private static final long serialVersionUID = 3238558586050926609L;

    List<FinanceMainPageBanner> banners;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FinanceMainPageBannerListResponse that = (FinanceMainPageBannerListResponse) o;

        // Two null lists count as equal; otherwise List.equals compares elements pairwise and in
        // order, so the same banners in another order are unequal.
        return banners != null ? banners.equals(that.banners) : that.banners == null;

    }

    @Override
    public int hashCode() {
        return banners != null ? banners.hashCode() : 0;
    }

    public List<FinanceMainPageBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<FinanceMainPageBanner> banners) {
        this.banners = banners;
    }
}
