/*
 * Wraps a single list of ActivityBanner entries, so equality and hashing follow the list's own
 * rules.
 */
package cn.briletia.martin.model.beans.main;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class HomeActivityBanners implements Serializable {
    private List<ActivityBanner> big_banner;

    public HomeActivityBanners() {
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            HomeActivityBanners that = (HomeActivityBanners)o;
            // Null-safe, and otherwise compares the lists element by element in order using
            // ActivityBanner.equals.
            return Objects.equals(this.big_banner, that.big_banner);
        } else {
            return false;
        }
    }

    public List<ActivityBanner> getBig_banner() {
        return this.big_banner;
    }

    public int hashCode() {
        // Hashing a one-element array gives 31 plus the list's hash: a null list gives 31, and an
        // empty list gives 32.
        return Objects.hash(new Object[]{this.big_banner});
    }

    public void setBig_banner(List<ActivityBanner> big_banner) {
        this.big_banner = big_banner;
    }
}
