package cn.briletia.newcar.model;

import java.io.Serializable;

/**
 * 图片横幅：标题和跳转链接。
 */
public class ImageBanner implements Serializable {

    private static final long serialVersionUID = -1958844198679372790L;

    private String title;
    private String target;

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }
}
