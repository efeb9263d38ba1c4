package cn.briletia.oil.model;

import java.io.Serializable;

/**
 * 油站促销信息（列表条目中的图标 + 文字）。
 */
public class OilStationPromotion implements Serializable {

    private static final long serialVersionUID = -3090551632873408711L;

    private String icon_url;
    private String title;

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
