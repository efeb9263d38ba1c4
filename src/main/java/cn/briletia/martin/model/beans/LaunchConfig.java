/*
 * Launch-time configuration holding the home-page tab setup, the script injection switch, the
 * new-car category tabs, and the privacy protocol version and text. Equality and hashing consider
 * only tab_infos, so two configs with the same tabs but a different privacy version compare equal.
 */
package cn.briletia.martin.model.beans;

import cn.briletia.martin.model.beans.main.TabInfo;

import java.io.Serializable;
import java.util.List;

public class LaunchConfig implements Serializable {

    private static final long serialVersionUID = 5865164862653719971L;
    private List<TabInfo> tab_infos; // 首页Tab配置
    private int inject_js; // 页面加载时是否注入脚本。 0：否；1: 是
    private List<NewCarTab> ncar_classifies; //新车的分类tab
    private String app_privacy_protocol_version;  //隐私协议的版本号
    private String app_privacy_protocol_content;


    public String getApp_privacy_protocol_version() {
        return app_privacy_protocol_version;
    }

    public int getInject_js() {
        return inject_js;
    }

    public List<NewCarTab> getNcar_classifies() {
        return ncar_classifies;
    }

    public List<TabInfo> getTab_infos() {
        return tab_infos;
    }

    public void setApp_privacy_protocol_version(String app_privacy_protocol_version) {
        this.app_privacy_protocol_version = app_privacy_protocol_version;
    }

    public void setInject_js(int inject_js) {
        this.inject_js = inject_js;
    }

    public void setNcar_classifies(List<NewCarTab> ncar_classifies) {
        this.ncar_classifies = ncar_classifies;
    }

    public void setTab_infos(List<TabInfo> tab_infos) {
        this.tab_infos = tab_infos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LaunchConfig that = (LaunchConfig) o;

        // Null-safe: two configs with null tab lists are equal; otherwise List.equals compares the
        // TabInfo entries in order.
        return tab_infos != null ? tab_infos.equals(that.tab_infos) : that.tab_infos == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, with 0 for a null list.
        return tab_infos != null ? tab_infos.hashCode() : 0;
    }

}
