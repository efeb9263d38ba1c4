package cn.briletia.oil.model;

import java.io.Serializable;

/**
 * 幸运加油活动配置（油站列表入口），随 OilLatestInfo 一起序列化。
 */
public class LotteryConfig implements Serializable {

    private static final long serialVersionUID = 4212589377010531847L;

    private String title;
    private String url;
    private String share_summary;
    private String share_url;
    private String share_image_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShare_summary() {
        return share_summary;
    }

    public void setShare_summary(String share_summary) {
        this.share_summary = share_summary;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }
}
