/*
 * Groups two lists of violation share settings, list-share configs and entrance-share configs, and
 * looks up an entrance config by its position.
 */
package cn.briletia.martin.model.beans.violation.vio;

import java.io.Serializable;
import java.util.List;

public class ViolationShareConfig implements Serializable {
    private List<ViolationListShareConfig> list_share_configs;
    private List<ViolationShareEntranceConfig> entrance_share_configs;

    public List<ViolationListShareConfig> getList_share_configs() {
        return list_share_configs;
    }

    public void setList_share_configs(List<ViolationListShareConfig> list_share_configs) {
        this.list_share_configs = list_share_configs;
    }

    public List<ViolationShareEntranceConfig> getEntrance_share_configs() {
        return entrance_share_configs;
    }

    public void setEntrance_share_configs(List<ViolationShareEntranceConfig> entrance_share_configs) {
        this.entrance_share_configs = entrance_share_configs;
    }

    /**
     * Linear scan that returns the first entry whose position equals the argument, so with
     * duplicates the earliest wins. A null list or no match yields null, which callers must check.
     */
    public ViolationShareEntranceConfig findViolationShareEntranceConfigByEntrancePosition(int position) {
        if (entrance_share_configs != null) {
            for (ViolationShareEntranceConfig config : entrance_share_configs) {
                if (config.getPosition() == position) {
                    return config;
                }
            }
        }
        return null;
    }
}
