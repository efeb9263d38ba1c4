/*
 * Serializable bean for the home page's button ad: a title, link, icon, share image and share
 * link, plus a display window held as int start_time and end_time. Each getter returns its field
 * as stored, so unset strings are null and unset times are 0; nothing here checks that end_time
 * falls after start_time.
 */
package cn.briletia.martin.model.json.mainpage;

import java.io.Serializable;

public class ButtonAd implements Serializable {
    /**
     * Fixed so that serialized instances stay readable; changing it makes Java serialization
     * reject instances written with the old value.
     */
    private static final long serialVersionUID = 375781611763163644L;
    /**
     * 标题
     */
    private String title;

    /**
     * 链接
     */
    private String url;

    /**
     * 图标url
     */
    private String icon_url;

    /**
     * 开始时间
     */
    private int start_time;

    /**
     * 结束时间
     */
    private int end_time;

    /**
     * 分享的图片url
     */
    private String share_image_url;

    /**
     * 分享的链接url
     */
    private String share_url;

    public int getEnd_time() {
        return end_time;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getShare_image_url() {
        return share_image_url;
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

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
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
}
