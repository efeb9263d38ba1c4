/*
 * Share content for a payment result: an image, title and summary for display, a separate image,
 * title, summary and URL for sharing, and a hongbao_uuid. Members only store and return values.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class ViolationPaymentShareConfig implements Serializable {
    private static final long serialVersionUID = -3789993288770171471L;

    /**
     * The plain and share_ fields are independent: getShare_title does not fall back to title when
     * unset. Each share_ field returns null until its own setter runs.
     */
    private String image_url;

    private String share_image_url;

    private String share_summary;

    private String share_title;

    private String share_url;

    private String summary;

    private String title;

    // 分享后领取红包的编号
    private String hongbao_uuid;

    public String getHongbao_uuid() {
        return hongbao_uuid;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public String getShare_summary() {
        return share_summary;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public void setShare_summary(String share_summary) {
        this.share_summary = share_summary;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
