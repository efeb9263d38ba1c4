/*
 * Holds one service advertisement as plain data: an image URL, a tip URL, a color string, an
 * advertising flag, a numeric id and a PartnerAdInfo, on top of what BaseService carries. Each
 * field has a plain getter and setter with no checks. equals and hashCode give value equality over
 * these fields, and equals also takes in the base class's equality.
 */
package cn.briletia.martin.model.beans.main.service;

import cn.briletia.martin.model.beans.PartnerAdInfo;

import java.io.Serializable;

public class ServiceAd extends BaseService implements Serializable {
    private static final long serialVersionUID = -6170914874626675308L;
    
    private String image_url;

    private String ad_tip_url;
    private String color;
    private boolean advertising;
    private int service_ad_id;
    private PartnerAdInfo partner_ad_info;

    public PartnerAdInfo getPartner_ad_info() {
        return partner_ad_info;
    }

    public void setPartner_ad_info(PartnerAdInfo partner_ad_info) {
        this.partner_ad_info = partner_ad_info;
    }

    public String getAd_tip_url() {
        return ad_tip_url;
    }

    public void setAd_tip_url(String ad_tip_url) {
        this.ad_tip_url = ad_tip_url;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isAdvertising() {
        return advertising;
    }

    public void setAdvertising(boolean advertising) {
        this.advertising = advertising;
    }

    public int getService_ad_id() {
        return service_ad_id;
    }

    public void setService_ad_id(int service_ad_id) {
        this.service_ad_id = service_ad_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance never equals a plain
        // ServiceAd, even when every field value matches.
        if (o == null || getClass() != o.getClass()) return false;
        // BaseService.equals must agree as well, so inherited state also decides equality.
        if (!super.equals(o)) return false;

        ServiceAd serviceAd = (ServiceAd) o;

        if (service_ad_id != serviceAd.service_ad_id) return false;
        if (advertising != serviceAd.advertising) return false;
        if (image_url != null ? !image_url.equals(serviceAd.image_url) : serviceAd.image_url != null)
            return false;
        if (color != null ? !color.equals(serviceAd.color) : serviceAd.color != null)
            return false;
        if (ad_tip_url != null ? !ad_tip_url.equals(serviceAd.ad_tip_url) : serviceAd.ad_tip_url != null)
            return false;
        return partner_ad_info != null ? partner_ad_info.equals(serviceAd.partner_ad_info) : serviceAd.partner_ad_info == null;

    }

    @Override
    public int hashCode() {
        // Mixes the six fields declared here by multiplying by 31 and adding, with null counting
        // as 0 and advertising as 1 or 0. Inherited fields are left out, but equal objects still
        // hash alike because equals compares all six.
        int result = service_ad_id;
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + (advertising ? 1 : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (ad_tip_url != null ? ad_tip_url.hashCode() : 0);
        result = 31 * result + (partner_ad_info != null ? partner_ad_info.hashCode() : 0);
        return result;
    }
}
