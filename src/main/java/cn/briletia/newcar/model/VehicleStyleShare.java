package cn.briletia.newcar.model;

import cn.briletia.share.ShareEntity;

import java.io.Serializable;

/**
 * 车系详情页的分享入口：图标、文字、分享方式和分享内容。
 */
public class VehicleStyleShare implements Serializable {

    private static final long serialVersionUID = -7080339018830166371L;

    private String icon;
    private String caption;
    private ShareEntity.Type shareType;
    private ShareData data;

    public String getIcon() {
        return icon;
    }

    public String getCaption() {
        return caption;
    }

    public ShareEntity.Type getShareType() {
        return shareType;
    }

    public ShareData getData() {
        return data;
    }
}
