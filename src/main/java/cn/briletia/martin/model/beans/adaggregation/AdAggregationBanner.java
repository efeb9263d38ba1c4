package cn.briletia.martin.model.beans.adaggregation;

import java.io.Serializable;

/**
 * 广告聚合页顶部的横幅：图片和点击打开的链接
 */
public class AdAggregationBanner implements Serializable {
    private static final long serialVersionUID = 1L;

    private String img_url;
    private String link;

    public String getImg_url() {
        return img_url;
    }

    public String getLink() {
        return link;
    }
}
