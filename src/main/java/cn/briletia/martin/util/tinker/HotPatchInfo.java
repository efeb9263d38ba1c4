/*
 * Holds the url and md5sum fields read from a hot-update response, with plain getters and setters,
 * and is Serializable with a fixed serialVersionUID.
 */
package cn.briletia.martin.util.tinker;

import java.io.Serializable;

/**
 * 热更新返回字段解析
 */
public class HotPatchInfo implements Serializable {
    private static final long serialVersionUID = 8872408127732113104L;
    private String url;
    private String md5sum;

    public String getMd5sum() {
        return md5sum;
    }

    public String getUrl() {
        return url;
    }

    public void setMd5sum(String md5sum) {
        this.md5sum = md5sum;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
