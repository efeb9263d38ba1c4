/*
 * A Service that may also carry a GlobalAd; isDspAd reports whether one is set.
 */
package cn.briletia.martin.model.beans.main.service;

import cn.briletia.martin.model.beans.GlobalAd;

import java.io.Serializable;
import java.util.Objects;

/**
 * 带有Dsp的Service
 */
public class ServiceWithDsp extends Service implements Serializable {
    private GlobalAd dsp_ad;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ServiceWithDsp that = (ServiceWithDsp) o;
        // Objects.equals counts two absent ads as equal.
        return Objects.equals(dsp_ad, that.dsp_ad);
    }

    public GlobalAd getDsp_ad() {
        return dsp_ad;
    }

    @Override
    public int hashCode() {
        // Hashes only dsp_ad. Any two equal instances share an equal dsp_ad, so this stays
        // consistent with equals.
        return Objects.hash(dsp_ad);
    }

    public boolean isDspAd() {
        return dsp_ad != null;
    }

    public void setDsp_ad(GlobalAd dsp_ad) {
        this.dsp_ad = dsp_ad;
    }
}
