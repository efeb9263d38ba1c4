package cn.briletia.martin.activity.web.jobexecutor;

import java.io.Serializable;

/**
 * 网页注入脚本的配置，随全局配置下发。
 */
public class Odyssey implements Serializable {
    private static final long serialVersionUID = 1L;

    private String js_url;

    public String getJsUrl() {
        return js_url;
    }
}
