/*
 * Pairs an event id with an icon URL and compares instances by those two fields plus whatever
 * BaseService.equals checks.
 */
package cn.briletia.martin.model.beans.main;

import cn.briletia.martin.model.beans.main.service.BaseService;

import java.io.Serializable;

public class MascotEvent extends BaseService implements Serializable {

    private static final long serialVersionUID = 9055009335941704765L;

    private int event_id;
    private String icon_url;

    public int getEvent_id() {
        return event_id;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    @Override

    public boolean equals(Object another) {
        if (this == another) return true;
        if(another==null || super.getClass()!= another.getClass())return false;
        // Delegates the inherited part of the comparison to BaseService first; any mismatch there
        // ends the check before event_id or icon_url is looked at.
        if(!super.equals(another))return false;
        MascotEvent that=(MascotEvent) another;
        if(this.event_id!=that.event_id)return false;
        if(this.icon_url!=null? !this.icon_url.equals(that.icon_url): that.icon_url!=null)return false;
        return true;
    }
}
