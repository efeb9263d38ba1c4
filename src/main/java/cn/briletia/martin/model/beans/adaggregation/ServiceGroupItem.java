package cn.briletia.martin.model.beans.adaggregation;

import java.io.Serializable;

/**
 * 广告聚合页一组服务中的一项：标题、描述、图片、按钮和链接，颜色为 #RRGGBB 文本
 */
public class ServiceGroupItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String desc;
    private String desc_color;
    private String img_url;
    private String link;
    private String btn_text;
    private String btn_text_color;
    private String btn_padding_color;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getDesc_color() {
        return desc_color;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getLink() {
        return link;
    }

    public String getBtn_text() {
        return btn_text;
    }

    public String getBtn_text_color() {
        return btn_text_color;
    }

    public String getBtn_padding_color() {
        return btn_padding_color;
    }
}
