/*
 * Serializable bean with two strings, a target and an icon URL; it has no equals override, so
 * instances compare by identity.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;

public class FloatIcon implements Serializable {
    private static final long serialVersionUID = 8947778172436619247L;
    private String target;
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTarget() {
        return target;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
