/*
 * Wraps one boolean existence flag, which reads false until setIs_exists(true) is called.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;

public class AgentExists implements Serializable {
    private boolean is_exists;

    public boolean isIs_exists() {
        return is_exists;
    }

    public void setIs_exists(boolean is_exists) {
        this.is_exists = is_exists;
    }
}
