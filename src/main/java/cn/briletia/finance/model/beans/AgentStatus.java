/*
 * Wraps one boolean access flag that stays false until set; its getter is named is_can_access().
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;

public class AgentStatus implements Serializable{
    private boolean is_can_access;


    public boolean is_can_access() {
        return is_can_access;
    }

    public void setIs_can_access(boolean is_can_access) {
        this.is_can_access = is_can_access;
    }
}
