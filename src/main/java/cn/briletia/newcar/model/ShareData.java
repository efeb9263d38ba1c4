package cn.briletia.newcar.model;

import java.io.Serializable;

/**
 * 分享内容：标题、描述、网页、小程序 id 和路径、缩略图。
 */
public class ShareData implements Serializable {

    private static final long serialVersionUID = -4265844241539441056L;

    private String title;
    private String desc;
    private String webpage;
    private String appId;
    private String path;
    private String thumb;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getWebpage() {
        return webpage;
    }

    public String getAppId() {
        return appId;
    }

    public String getPath() {
        return path;
    }

    public String getThumb() {
        return thumb;
    }
}
