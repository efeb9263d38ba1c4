package cn.briletia.martin.model.beans;

import java.io.Serializable;

/**
 * 帮助与反馈的一个问题分类：id、名称和图标
 */
public class HelpFeedTheme implements Serializable {
    private static final long serialVersionUID = 1L;

    private int theme_id;
    private String theme_name;
    private String icon_url;

    public int getTheme_id() {
        return theme_id;
    }

    public String getTheme_name() {
        return theme_name;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
