/*
 * Adds an image url and an int level to BaseService for a banner entry. equals first requires the
 * exact class and a true super.equals, then compares level and image_url.
 */
package cn.briletia.finance.model.beans;

import cn.briletia.martin.model.beans.main.service.BaseService;

import java.io.Serializable;

/**
 * 理财首页banner
 */
public class FinanceMainPageBanner extends BaseService implements Serializable {

    private static final long serialVersionUID = -5836023726482955537L;

    private String image_url;

    private int level;

    public String getImage_url() {
        return image_url;
    }

    public int getLevel() {
        return level;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FinanceMainPageBanner that = (FinanceMainPageBanner) o;

        if (level != that.level) return false;
        return image_url != null ? image_url.equals(that.image_url) : that.image_url == null;
    }

    @Override
    public int hashCode() {
        // Only this class's two fields are hashed; equals also requires them to match, so equal
        // banners still get equal hashes.
        int result = image_url != null ? image_url.hashCode() : 0;
        result = 31 * result + level;
        return result;
    }
}
