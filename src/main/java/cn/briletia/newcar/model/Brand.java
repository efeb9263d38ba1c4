package cn.briletia.newcar.model;

import java.io.Serializable;

/**
 * 品牌：id、名称、logo 和角标图。
 */
public class Brand implements Serializable {

    private static final long serialVersionUID = 331536417001287749L;

    private String bid;
    private String name;
    private String logo;
    private String flag;

    public String getBid() {
        return bid;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getFlag() {
        return flag;
    }
}
