/*
 * Holds one advertisement with its display window, picture, landing and deeplink targets, share
 * fields and partner tracking data. isAvailable decides from the time window and the content type
 * whether the ad may be shown now. getAdImageFile looks up the picture in the image loader's
 * cache, and hasBottomLogo picks out the sources that draw a logo. The source is stored as its int
 * value and turned back into a GlobalConfig.AdSource on each read.
 */
package cn.briletia.martin.model.beans;

import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

public class GlobalAd implements Serializable {

    private static final long serialVersionUID = 3200355788707025271L;

    /**
     * Start and end of the display window in whole seconds since the epoch, compared with the
     * current time in isAvailable.
     */
    private int start_time;
    private int end_time;

    private String ad_pic_url;
    private String url;

    /**
     * 广告标题
     */
    private String title;

    /**
     * ad描述
     */
    private String desc;

    /**
     * 分享图片
     */
    private String share_image_url;

    /**
     * 分享摘要描述
     */
    private String share_summary;

    private String share_url;
    private boolean allow_share;

    /**
     * Holds the AdSource number written by setAd_source and mapped back by
     * GlobalConfig.AdSource.valueOf on every read.
     */
    private int ad_source;
    private PartnerAdInfo partner_ad_info;

    private int content_type;
    private String h5_url;
    private String deeplink_url;

    /**
     * Returns the cached file for the picture URL, or null when the URL is null, empty or blank;
     * whether a cached file exists is decided by ImageLoader.
     */
    public File getAdImageFile() {
        if (StringUtils.isNotBlank(getAd_pic_url())) {
            return ImageLoader.getInstance().getCachedFile(getAd_pic_url());
        }
        return null;
    }

    public String getAd_pic_url() {
        return ad_pic_url;
    }

    public GlobalConfig.AdSource getAd_source() {
        return GlobalConfig.AdSource.valueOf(ad_source);
    }

    public int getContent_type() {
        return content_type;
    }

    public String getDeeplink_url() {
        return deeplink_url;
    }

    public String getDesc() {
        return desc;
    }

    public int getEnd_time() {
        return end_time;
    }

    public String getH5_url() {
        return h5_url;
    }

    public PartnerAdInfo getPartner_ad_info() {
        return partner_ad_info;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public String getShare_summary() {
        return share_summary;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getStart_time() {
        return start_time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * DSP 和 INMOBI 来源的广告需要显示底部 logo
     */
    public boolean hasBottomLogo() {
        // A null source returns false before the switch, since switching on a null enum throws
        // NullPointerException.
        if (getAd_source() == null) return false;
        switch (getAd_source()) {
            case DSP:
            case INMOBI:
                return true;
        }
        return false;
    }

    public boolean isAllow_share() {
        return allow_share;
    }

    public boolean isAvailable() {
        // Current time truncated to whole seconds so it matches the units of start_time and
        // end_time.
        int time = (int) (System.currentTimeMillis() / 1000);
        // The window is half-open: with start 100 and end 200, seconds 100 through 199 pass and
        // 200 fails. Picture ads need a picture URL, H5 ads an H5 URL, and deeplink ads both a
        // deeplink URL and a picture URL; any other content type is never available.
        return time >= getStart_time() && time < getEnd_time() && (
                (getContent_type() == GlobalConfig.ContentType.PIC_AD.value
                        && getAd_pic_url() != null)
                        || (getContent_type() == GlobalConfig.ContentType.H5_AD.value && getH5_url() != null)
                        || (getContent_type() == GlobalConfig.ContentType.DEEPLINK_AD.value && getDeeplink_url() != null && getAd_pic_url() != null));
    }

    public void setAd_pic_url(String ad_pic_url) {
        this.ad_pic_url = ad_pic_url;
    }

    /**
     * ad_source must not be null here, because its value is read directly.
     */
    public void setAd_source(GlobalConfig.AdSource ad_source) {
        this.ad_source = ad_source.value;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public void setDeeplink_url(String deeplink_url) {
        this.deeplink_url = deeplink_url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public void setPartner_ad_info(PartnerAdInfo partner_ad_info) {
        this.partner_ad_info = partner_ad_info;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public void setShare_summary(String share_summary) {
        this.share_summary = share_summary;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GlobalAd globalAd = (GlobalAd) o;
        // Compares every field, ad_source by its stored int, so two ads are equal only when all
        // display, share and partner data match; hashCode uses the same fields.
        return start_time == globalAd.start_time && end_time == globalAd.end_time && allow_share == globalAd.allow_share && ad_source == globalAd.ad_source && content_type == globalAd.content_type && Objects.equals(ad_pic_url, globalAd.ad_pic_url) && Objects.equals(url, globalAd.url) && Objects.equals(title, globalAd.title) && Objects.equals(desc, globalAd.desc) && Objects.equals(share_summary, globalAd.share_summary) && Objects.equals(share_image_url, globalAd.share_image_url) && Objects.equals(share_url, globalAd.share_url) && Objects.equals(partner_ad_info, globalAd.partner_ad_info) && Objects.equals(h5_url, globalAd.h5_url) && Objects.equals(deeplink_url, globalAd.deeplink_url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start_time, end_time, ad_pic_url, url, title, desc, share_summary, share_image_url, share_url, allow_share, ad_source, partner_ad_info, content_type, h5_url, deeplink_url);
    }
}
