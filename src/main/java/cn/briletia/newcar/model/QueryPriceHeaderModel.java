package cn.briletia.newcar.model;

import java.io.Serializable;

/**
 * 询价页顶部的车系、车款信息。
 */
public class QueryPriceHeaderModel implements Serializable {

    private static final long serialVersionUID = 1383286660137248933L;

    private String cs_name;
    private String cm_name;
    private String cmid;
    private String thumb;

    public String getCs_name() {
        return cs_name;
    }

    public String getCm_name() {
        return cm_name;
    }

    public String getCmid() {
        return cmid;
    }

    public String getThumb() {
        return thumb;
    }
}
