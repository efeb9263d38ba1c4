/*
 * Holds two lists of share settings, one for lists and one for entrance points, and looks up an
 * entrance setting by its position.
 */
package cn.briletia.violation.model.beans.violation.vio;

import java.io.Serializable;
import java.util.List;

public class ViolationShareConfig implements Serializable {

    private List<ViolationListShareConfig> list_share_configs;
    private List<ViolationShareEntranceConfig> entrance_share_configs;

    /**
     * Scans the list linearly and returns the first entry whose position matches, so with
     * duplicate positions the earlier entry wins; it returns null when the list is null or nothing
     * matches, and a null element reached in the scan throws NullPointerException.
     */
    public ViolationShareEntranceConfig findViolationShareEntranceConfigByEntrancePosition(int position) {
        if (entrance_share_configs == null)
            return null;

        for (ViolationShareEntranceConfig entrance_share_config : entrance_share_configs) {
            if (entrance_share_config.getPosition() == position)
                return entrance_share_config;
        }
        return null;
    }

    public List<ViolationShareEntranceConfig> getEntrance_share_configs() {
        return entrance_share_configs;
    }

    public List<ViolationListShareConfig> getList_share_configs() {
        return list_share_configs;
    }

    public void setEntrance_share_configs(List<ViolationShareEntranceConfig> entrance_share_configs) {
        this.entrance_share_configs = entrance_share_configs;
    }

    public void setList_share_configs(List<ViolationListShareConfig> list_share_configs) {
        this.list_share_configs = list_share_configs;
    }
}
